/*
 * Contract for header builders: create the header view, fetch its data from the server or locally,
 * fill it, and attach widget listeners.
 */
package com.velvaza.dibits.view;

import android.view.View;

public interface IListHeaderGenerator {

    public View initView();

    public void getServerHeaderData();

    /**
     * Reports as a boolean whether local header data was loaded.
     */
    public boolean getLocalHeaderData();

    public void setHeaderData();

    public void setWidgetListener();

}
