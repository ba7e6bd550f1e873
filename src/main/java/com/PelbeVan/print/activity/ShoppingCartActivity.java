/*
 * Shopping cart screen that only inflates its layout and sets its Chinese and English titles, with
 * no data or input handling.
 */
package com.PelbeVan.print.activity;

import android.os.Bundle;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.MySwipeBackActivity;

/**
 * 购物车
 */
public class ShoppingCartActivity extends MySwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        initTitle("购物车", "SHOPPING CART");
    }
}
