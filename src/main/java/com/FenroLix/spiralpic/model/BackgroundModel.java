/*
 * One background entry, whose pic field Gson fills from the server's JSON.
 */
package com.FenroLix.spiralpic.model;

public class BackgroundModel {
    private String pic;

    public String getPic() { return pic; }
}
