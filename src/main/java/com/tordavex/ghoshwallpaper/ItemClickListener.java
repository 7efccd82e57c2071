/*
 * Single-method callback that receives the position of a clicked item.
 */
package com.tordavex.ghoshwallpaper;

public interface ItemClickListener {
    void onItemClick(int position);
}
