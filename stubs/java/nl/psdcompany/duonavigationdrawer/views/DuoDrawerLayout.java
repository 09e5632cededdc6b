// Stand-in for DuoNavigationDrawer's DuoDrawerLayout (not served): the support DrawerLayout; the menu is the child with layout_gravity="start".
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class DuoDrawerLayout extends DrawerLayout {

    public DuoDrawerLayout(Context context) {
        super(context);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Closes the start-side menu. */
    public void closeDrawer() {
        closeDrawer(GravityCompat.START);
    }
}
