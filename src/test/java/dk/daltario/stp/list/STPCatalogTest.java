/*
 * Exercises STPCatalog as a view inside an Activity. setUp builds, initialises and styles it, then
 * attaches a separate empty view. Each test feeds entities, forces a measure and layout so the
 * inner RecyclerView creates its rows, and inspects those rows and the empty view's visibility.
 * Catalog items are dynamic proxies, so no concrete entity class is needed: only the title and
 * state are answered, and every other getter returns a neutral default.
 */
package dk.daltario.stp.list;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dk.daltario.stp.list.ui.widget.STPCatalog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class STPCatalogTest {

    private Activity activity;
    private STPCatalog catalog;
    private TextView emptyView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        catalog = new STPCatalog(activity);
        activity.setContentView(catalog);
        catalog.init(activity, null);
        catalog.setStyle(0, null, "Opdateret");
        emptyView = new TextView(activity);
        catalog.setEmptyView(emptyView);
    }

    /** A catalog entry with only a title (what a CatalogEntity of a plain news node gives). */
    private static Catalog entry(final String title) {
        return (Catalog) Proxy.newProxyInstance(Catalog.class.getClassLoader(), new Class[]{Catalog.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // equals and hashCode are identity-based, so two entries with the same
                        // title still count as distinct, and lists or sets holding them behave
                        // normally.
                        switch (method.getName()) {
                            case "getTitle": return title;
                            case "getState": return "";
                            case "equals": return proxy == args[0];
                            case "hashCode": return System.identityHashCode(proxy);
                        }
                        // Any other method gets the zero value of its primitive return type,
                        // because a handler that returns null for a primitive makes the proxy call
                        // throw NullPointerException on unboxing. Object-typed methods, toString
                        // included, get null.
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) return false;
                        if (type == int.class) return 0;
                        if (type == long.class) return 0L;
                        return null;
                    }
                });
    }

    private RecyclerView layOut() {
        // Gives the catalog a fixed 480 by 800 pixel size and lays it out, so the RecyclerView
        // attaches child views for its rows. The idle then runs anything posted to the main looper
        // before the list is looked up by R.id.recycler_view.
        catalog.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        catalog.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        return (RecyclerView) catalog.findViewById(R.id.recycler_view);
    }

    @Test
    public void showsTheItemsItIsGiven() {
        catalog.setEntities(new ArrayList<>(Arrays.asList(entry("Kaffe i haven"), entry("Sommerfest"))));
        RecyclerView list = layOut();

        // Two short entries are both laid out within 800 px, so the child count equals the item
        // count and child 1 is the second entry given.
        assertEquals(2, list.getChildCount());
        assertEquals("Sommerfest",
                ((TextView) list.getChildAt(1).findViewById(R.id.news_item_title)).getText().toString());
        assertEquals(View.GONE, emptyView.getVisibility());
    }

    @Test
    public void showsItsEmptyViewWhenThereAreNone() {
        // A new empty list, rather than null, is passed, which is the case that must turn the
        // empty view visible.
        catalog.setEntities(new ArrayList<Catalog>());
        RecyclerView list = layOut();

        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }
}
