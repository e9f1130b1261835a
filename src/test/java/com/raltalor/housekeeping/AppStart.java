package com.raltalor.housekeeping;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.raltalor.housekeeping.model.Banner;
import com.raltalor.housekeeping.model.ConfigCategory;
import com.raltalor.housekeeping.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The start (a runner, not a test; the normal test run leaves it out): runs LoadingActivity under
 * Robolectric against the backend replacement, follows to MainActivity and prints what each tab
 * shows. Run it with the README's start command.
 */
public class AppStart extends BackendTestBase {

    @Test
    public void run() {
        MainActivity main = StartTest.startApp(true);
        settle();
        print("首页", main);
        // the home list shows its categories and banners as pictures: their names
        for (ConfigCategory category : CacheManager.getCacheManager().getCategory().data) {
            System.out.println("  [分类] " + category.name);
        }
        for (Banner banner : CacheManager.getCacheManager().getBanner().data) {
            System.out.println("  [广告] " + banner.name);
        }
        login("13800138000");
        TabWidget tabs = main.mTabHost.getTabWidget();
        for (int i = 1; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            settle();
            print(((TextView) tabs.getChildAt(i).findViewById(R.id.textview)).getText().toString(), main);
        }
    }

    /** Lets data arrive and the screen lay out. */
    private static void settle() {
        for (int frame = 0; frame < 20; frame++) {
            sleep(100);
            advance(100);
        }
    }

    private static void print(String tab, MainActivity main) {
        System.out.println("==== " + tab + " ====");
        for (String text : texts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    /** The texts a person sees, in screen order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
