/*
 * Turns two parallel lists into order rows for a list view. Row i shows entry i of orderIdList as
 * "Order #id" and entry i of productsList as its summary. Tapping the row starts ViewOrder with
 * that id in the "orderId" extra.
 */
package vv.sci2home.user.sci2homedelivery;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per order with its id and product summary; a tap opens ViewOrder for that order.
 */
public class CustomAdapter extends BaseAdapter {

    Context context;
    /**
     * Read by the same position; productsList needs at least as many entries as orderIdList,
     * because getCount uses only the id list.
     */
    ArrayList<String> orderIdList, productsList;

    public CustomAdapter(Context context, ArrayList<String> orderIdList, ArrayList<String> productsList) {
        this.context = context;
        this.orderIdList = orderIdList;
        this.productsList = productsList;
    }

    @Override
    public int getCount() {
        return orderIdList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderIdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates only when no recycled row is passed in; a recycled row gets its texts and click
        // listener replaced below.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.order_row, parent, false);
        }
        // Final so the click listener keeps this row's id rather than reading the list when
        // clicked.
        final String orderId = orderIdList.get(position);
        ((TextView) row.findViewById(R.id.textViewOrderId)).setText("Order #" + orderId);
        ((TextView) row.findViewById(R.id.textViewProducts)).setText(productsList.get(position));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ViewOrder.class);
                i.putExtra("orderId", orderId);
                context.startActivity(i);
            }
        });
        return row;
    }
}
