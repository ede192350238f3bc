// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the app only names the type.
package com.baidu.mapapi.map;

import android.support.v4.app.Fragment;

/**
 * A fragment holding a map; the app declares a field of this type and never makes one.
 */
public class SupportMapFragment extends Fragment {
}
