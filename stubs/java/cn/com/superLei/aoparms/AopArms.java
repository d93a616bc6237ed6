// Stand-in for AopArms: the app uses none of its aspects, so init does nothing.
package cn.com.superLei.aoparms;

import android.app.Application;

public class AopArms {

    public static void init(Application application) {
    }
}
