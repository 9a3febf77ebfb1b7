/*
 * Receives color values and the position of a tapped list item.
 */
package com.rentavo.grid;

public interface LoadColorCallback
{
    void onColorLoaded(int color);
    void onTextColorLoaded(int color);
    void onItemClick(int pos);
}
