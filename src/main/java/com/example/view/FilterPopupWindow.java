/*
 * A full-screen filter panel over a goods list, filled from a SaleAttributeVo with four option
 * groups: brands, catalogs, suppliers and prices. Each group is a grid whose adapter is refreshed
 * from the shared FilterMode list after every change. Each grid behaves as single choice: a tap
 * toggles the tapped item and clears the others in that group. Reset clears every checked flag.
 * Confirm turns each group's checked item into a q=id string, passes the four strings to the host
 * activity's filter() and then dismisses the panel. BACK, a tap on the dismiss area or a second
 * showFilterPopup call also closes it.
 */
package com.example.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.adapter.GoodsAttrsAdapter;
import com.example.model.FilterMode;
import com.example.model.SaleAttributeVo;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.TypeListActivity;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupWindow extends PopupWindow {

    /**
     * Must be the TypeListActivity that opened the panel, because the confirm handler casts it to
     * that type; onKeyDown can replace it.
     */
    private Context context;
    // 列表
    private GridView gr_brands;
    private NoScrollGridView gv_catalog;
    private NoScrollGridView gv_email;
    private NoScrollGridView gv_price;

    private TextView tv_price;
    private TextView tv_brands;
    private TextView tv_email;
    private TextView tv_catalog;
    private TextView filterReset;
    private TextView filterSure;
    // 数据
    private List<FilterMode> brands = new ArrayList<FilterMode>();
    private List<FilterMode> emalls = new ArrayList<FilterMode>();
    private List<FilterMode> catalogs = new ArrayList<FilterMode>();
    private List<FilterMode> prices = new ArrayList<FilterMode>();

    // adapter
    private GoodsAttrsAdapter gr_brandsAdapter;
    private GoodsAttrsAdapter gv_priceAdapter;
    private GoodsAttrsAdapter gv_emailAdapter;
    private GoodsAttrsAdapter gv_catalogAdapter;

    private View contentView;
    /**
     * Tapping this view dismisses the popup through CancelOnClickListener.
     */
    private View goodsNoView;

    /**
     * serviceList must not be null, since each of its getters is called directly.
     */
    public FilterPopupWindow(final Activity context, final SaleAttributeVo serviceList) {
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_goods_details, null);
        goodsNoView = contentView.findViewById(R.id.popup_goods_noview);
        gr_brands = (GridView) contentView.findViewById(R.id.gr_brands);
        gv_catalog = (NoScrollGridView) contentView.findViewById(R.id.gv_catalog);
        gv_email = (NoScrollGridView) contentView.findViewById(R.id.gv_email);
        gv_price = (NoScrollGridView) contentView.findViewById(R.id.gv_price);

        tv_price = (TextView) contentView.findViewById(R.id.tv_price);
        tv_brands = (TextView) contentView.findViewById(R.id.tv_brands);
        tv_email = (TextView) contentView.findViewById(R.id.tv_email);
        tv_catalog = (TextView) contentView.findViewById(R.id.tv_catalog);
        filterReset = (TextView) contentView.findViewById(R.id.filter_reset);
        filterSure = (TextView) contentView.findViewById(R.id.filter_sure);
        goodsNoView.setOnClickListener(new CancelOnClickListener());
        // Returns true for every key, so all key events that reach the content view are consumed;
        // only the down action of BACK dismisses.
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(final View arg0, final int arg1, final KeyEvent arg2) {
                if (arg2.getAction() == KeyEvent.ACTION_DOWN && arg1 == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return true;
            }
        });

        brands = serviceList.getBrands();

        // Only an empty list hides a section; a null list fails the first test and leaves its
        // title and grid visible.
        if (brands != null && brands.size() == 0) {
            gr_brands.setVisibility(View.GONE);
            tv_brands.setVisibility(View.GONE);
        } else {
            gr_brands.setVisibility(View.VISIBLE);
            tv_brands.setVisibility(View.VISIBLE);
        }
        gr_brandsAdapter = new GoodsAttrsAdapter(context);
        gr_brands.setAdapter(gr_brandsAdapter);
        gr_brandsAdapter.notifyDataSetChanged(true, brands);
        catalogs = serviceList.getCatalogs();

        if (catalogs != null && catalogs.size() == 0) {
            gv_catalog.setVisibility(View.GONE);
            tv_catalog.setVisibility(View.GONE);
        } else {
            gv_catalog.setVisibility(View.VISIBLE);
            tv_catalog.setVisibility(View.VISIBLE);
        }
        emalls = serviceList.getEmalls();
        if (emalls != null && emalls.size() == 0) {
            gv_email.setVisibility(View.GONE);
            tv_email.setVisibility(View.GONE);
        } else {
            tv_email.setVisibility(View.VISIBLE);
            gv_email.setVisibility(View.VISIBLE);
        }
        prices = serviceList.getPrice();
        if (prices != null && prices.size() == 0) {
            gv_price.setVisibility(View.GONE);
            tv_price.setVisibility(View.GONE);
        } else {
            gv_price.setVisibility(View.VISIBLE);
            tv_price.setVisibility(View.VISIBLE);
        }
        gv_priceAdapter = new GoodsAttrsAdapter(context);
        gv_price.setAdapter(gv_priceAdapter);
        gv_priceAdapter.notifyDataSetChanged(true, prices);

        gv_emailAdapter = new GoodsAttrsAdapter(context);
        gv_email.setAdapter(gv_emailAdapter);
        gv_emailAdapter.notifyDataSetChanged(true, emalls);

        gv_catalogAdapter = new GoodsAttrsAdapter(context);
        gv_catalog.setAdapter(gv_catalogAdapter);
        gv_catalogAdapter.notifyDataSetChanged(true, catalogs);

        // Worked case, the same for all four grids: with three items and item 1 checked, tapping
        // item 1 unchecks it and leaves none checked, while tapping item 2 checks it and clears
        // item 1. After any tap at most one item in the group is checked.
        gv_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                // Toggling first lets a tap also uncheck the item; the loop below skips index
                // arg2, so this new state survives.
                catalogs.get(arg2).setChecked(!catalogs.get(arg2).isChecked());
                for (int i = 0; i < catalogs.size(); i++){
                    // 屏蔽点击的item
                    if (i != arg2){
                        catalogs.get(i).setChecked(false);
                    }
                }
                // The adapter is handed the same, now updated list, so the grid redraws from the
                // new checked flags.
                gv_catalogAdapter.notifyDataSetChanged(true, catalogs);
            }
        });

        gv_email.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                emalls.get(arg2).setChecked(!emalls.get(arg2).isChecked());
                for (int i = 0; i < emalls.size(); i++){
                    // 屏蔽点击的item
                    if (i != arg2){
                        emalls.get(i).setChecked(false);
                    }
                }
                gv_emailAdapter.notifyDataSetChanged(true, emalls);
            }
        });

        gr_brands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                brands.get(arg2).setChecked(!brands.get(arg2).isChecked());
                for (int i = 0; i < brands.size(); i++){
                    // 屏蔽点击的item
                    if (i != arg2){
                        brands.get(i).setChecked(false);
                    }
                }
                gr_brandsAdapter.notifyDataSetChanged(true, brands);
            }
        });

        gv_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
                prices.get(arg2).setChecked(!prices.get(arg2).isChecked());
                for (int i = 0; i < prices.size(); i++){
                    // 屏蔽点击的item
                    if (i != arg2){
                        prices.get(i).setChecked(false);
                    }
                }
                gv_priceAdapter.notifyDataSetChanged(true, prices);
            }
        });
        // 重置
        filterReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // 价格
                if (prices != null){
                    // Null lists are skipped here, but the matching adapter is still refreshed
                    // with whatever the field holds.
                    for (int i = 0; i < prices.size(); i++){

                        prices.get(i).setChecked(false);
                    }
                }
                gv_priceAdapter.notifyDataSetChanged(true, prices);
                // 品牌
                if (brands != null){
                    for (int i = 0; i < brands.size(); i++){

                        brands.get(i).setChecked(false);
                    }
                }
                gr_brandsAdapter.notifyDataSetChanged(true, brands);
                // 目录
                if (catalogs != null){
                    for (int i = 0; i < catalogs.size(); i++){

                        catalogs.get(i).setChecked(false);
                    }
                }
                gv_catalogAdapter.notifyDataSetChanged(true, catalogs);
                // 供应商
                if (emalls != null){
                    for (int i = 0; i < emalls.size(); i++){
                        emalls.get(i).setChecked(false);
                    }
                }
                gv_emailAdapter.notifyDataSetChanged(true, emalls);
            }
        });
        // 确定
        filterSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // 品牌
                String strbrand = "";
                // Null lists are swapped for empty ones so the loops below need no null checks;
                // prices is guarded inline instead and may stay null.
                if (brands == null){
                    brands = new ArrayList<FilterMode>();
                }
                if (emalls == null){
                    emalls = new ArrayList<FilterMode>();
                }
                if (catalogs == null){
                    catalogs = new ArrayList<FilterMode>();
                }
                for (int i = 0; i < brands.size(); i++){
                    if (brands.get(i).isChecked()){
                        // With one checked item whose q is "brand" and id is 12, the result is
                        // "brand=12"; with no checked item, the string stays "".
                        strbrand = brands.get(i).getQ() + "=" + strbrand + brands.get(i).getId();
                    }
                }
                // 目录
                String strcalog = "";
                for (int i = 0; i < catalogs.size(); i++){
                    if (catalogs.get(i).isChecked()){
                        strcalog = catalogs.get(i).getQ() + "=" + strcalog + catalogs.get(i).getId();
                    }
                }
                // 供应商
                String stremall = "";
                for (int i = 0; i < emalls.size(); i++){
                    if (emalls.get(i).isChecked()){
                        stremall = emalls.get(i).getQ() + "=" + stremall + emalls.get(i).getId();
                    }
                }
                // 价格范围
                String strprice = "";
                if (prices != null){
                    for (int i = 0; i < prices.size(); i++){
                        if (prices.get(i).isChecked()){
                            strprice = prices.get(i).getQ() + "=" + strprice + prices.get(i).getId();
                        }
                    }
                }
                ((TypeListActivity) context).filter(strbrand, strcalog, stremall, strprice);
                // Runs after filter(), so the panel closes only once the host activity has
                // received the four strings.
                dismiss();
            }
        });
        // Fills the whole window; its position comes from showAsDropDown in showFilterPopup.
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // A fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        // Focusable, so the popup takes key input, which the content view's BACK handler needs.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.update();
    }

    /**
     * PopupWindow has no method with this signature, so this runs only when a caller forwards key
     * events to it. It also stores the given context, which the confirm handler later casts to
     * TypeListActivity. It consumes every key and dismisses on the down action of BACK.
     */
    public boolean onKeyDown(final Context context, final int keyCode, final KeyEvent event) {
        this.context = context;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return true;
    }

    /**
     * Acts as a toggle: shows the panel anchored below parent when it is hidden and dismisses it
     * when it is showing, so one trigger both opens and closes it.
     */
    public void showFilterPopup(final View parent) {
        if (!isShowing()) {

            showAsDropDown(parent);
        } else {
            dismiss();
        }
    }

    /**
     * An inner class, so it can call the outer popup's dismiss().
     */
    public class CancelOnClickListener implements View.OnClickListener {

        public void onClick(final View v) {
            dismiss();
        }

    }
}
