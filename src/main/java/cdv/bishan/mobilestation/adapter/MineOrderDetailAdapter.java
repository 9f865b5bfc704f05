/*
 * Shows an order's goods_list in a list view, one row per item inflated from item_order_goods,
 * with each item's name, price and quantity placed as the server sent them as text.
 */
package cdv.bishan.mobilestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cdv.bishan.mobilestation.R;
import cdv.bishan.mobilestation.data.MineOrderDetailedModel;

/**
 * The goods of one order, a row each.
 */
public class MineOrderDetailAdapter extends BaseAdapter {
    private final Context context;
    private final MineOrderDetailedModel model;

    public MineOrderDetailAdapter(Context context, MineOrderDetailedModel model) {
        this.context = context;
        this.model = model;
    }

    /**
     * The row count is the size of goods_list, so the model must hold a non-null list; an order
     * with no goods gives an empty list.
     */
    @Override
    public int getCount() {
        return model.goods_list.size();
    }

    @Override
    public MineOrderDetailedModel.Goods getItem(int position) {
        return model.goods_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since goods carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and all three texts below are set again for every
        // item, so nothing from its earlier item stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_goods, parent, false);
        }
        // Price and quantity are strings that only get a prefix: a price of 11.00 and a quantity
        // of 3 show as ￥:11.00 and x3.
        MineOrderDetailedModel.Goods goods = getItem(position);
        ((TextView) convertView.findViewById(R.id.goods_name)).setText(goods.name);
        ((TextView) convertView.findViewById(R.id.goods_price)).setText("￥:" + goods.price);
        ((TextView) convertView.findViewById(R.id.goods_quantity)).setText("x" + goods.quantity);
        return convertView;
    }
}
