/*
 * Builds one removable product row. onCreateView binds the name and quantity fields, and its
 * remove button calls the hosting activity's removeFragment with the tag set through setTag.
 * getProduct formats both fields into text for the order.
 */
package vv.sci2home.user.sci2homedelivery;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * One extra product row of an order: name, quantity and a control that asks the activity to
 * remove this row.
 */
public class AddProductFragment extends Fragment {

    /**
     * The hosting activity must implement this, because the remove click casts getActivity() to
     * it.
     */
    public interface TalkToActivity {
        void removeFragment(String tag);
    }

    String tag;
    EditText editTextProductName, editTextQuantity;

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_product_fragment, container, false);
        editTextProductName = (EditText) view.findViewById(R.id.editTextProductName);
        editTextQuantity = (EditText) view.findViewById(R.id.editTextQuantity);
        view.findViewById(R.id.buttonRemoveProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TalkToActivity) getActivity()).removeFragment(tag);
            }
        });
        return view;
    }

    /**
     * Trims both fields, so the name "Rice" and the quantity "2" give "(Item : Rice--Qty : 2)".
     * Only valid after onCreateView has bound the fields.
     */
    public String getProduct() {
        return "(Item : " + editTextProductName.getText().toString().trim() + "--Qty : "
                + editTextQuantity.getText().toString().trim() + ")";
    }
}
