/*
 * Getter and setter pairs for two string values, named field and area.
 */
package com.obnedor.timebox.guicomponents;

public interface MiniEditable {
    public void setField(String s);

    public void setArea(String s);

    public String getField();

    public String getArea();
}
