/*
 * Contract for loading data, with one method for online loading and one for local loading.
 */
package com.velvaza.dibits.view;

public interface LoadData {

    public void getOnline();

    public void getLocal();

}
