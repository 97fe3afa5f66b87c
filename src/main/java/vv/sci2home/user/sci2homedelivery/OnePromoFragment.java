/*
 * Fills one promo card from its arguments Bundle, which must hold "promotionType",
 * "promotionComment" and "promotionImageSource". The image loads into a WebView from the promo
 * image URL with the source name added after a slash.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows one promo from its arguments: type, comment and the image from the promo images folder.
 */
public class OnePromoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.one_promo_fragment, container, false);
        // Arguments must have been set on the fragment before it is shown.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.textViewPromotionType)).setText(args.getString("promotionType"));
        ((TextView) view.findViewById(R.id.textViewPromotionComment)).setText(args.getString("promotionComment"));
        ((WebView) view.findViewById(R.id.webViewPromotionImage))
                .loadUrl(Sci2homeUrls.deliveryGetPromoImageUrl + "/" + args.getString("promotionImageSource"));
        return view;
    }
}
