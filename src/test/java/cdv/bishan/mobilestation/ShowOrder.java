package cdv.bishan.mobilestation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cdv.bishan.mobilestation.ui.MineOrderDetailUI;

/**
 * The start: mvn -q test -Dtest=ShowOrder -Dorder=ORDER_SN -Duid=UID opens the order screen on
 * the shop server stand-in and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowOrder {
    @Test
    public void show() throws Exception {
        Shop.start();
        MineOrderDetailUI screen = Shop.open(System.getProperty("uid", "1001"), System.getProperty("order")).get();
        // onCreate and onResume each ask for the order
        Shop.awaitRequests(2);
        System.out.println("title: " + screen.getTitle());
        print(screen.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
