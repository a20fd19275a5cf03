// Stand-in for the AutoLayout library, which no registry serves: the screens' base activity, a
// plain FragmentActivity (no scaling of layouts to a design size).
package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

public class AutoLayoutActivity extends FragmentActivity {
}
