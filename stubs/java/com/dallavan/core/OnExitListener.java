// Stand-in for the maker's core library exit callback (not served): called when the user agrees to leave.
package com.dallavan.core;

public interface OnExitListener {
    void onExit();
}
