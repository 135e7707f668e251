package dk.daltario.stp.dialognet.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.CategoryFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailsCommonFragment;
import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.ui.adapter.BaseCatalogAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The content screens as the app opens them, for Anna (101) at Solhaven (2001) against the backend
 * stand-in's seed: category 3001 "Nyheder" holds the articles 4001 and 4002.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    private AppSession session;

    @Before
    public void setUp() throws Exception {
        session = AppSession.login("anna", "anna123", "1001", "2001");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** Job: a category lists the server's items; opening one shows its details with its content. */
    @Test
    public void categoryListsTheServersItemsAndOpensOne() throws Exception {
        AppCompatActivity activity = session.open(3001);
        assertTrue(AppSession.content(activity) instanceof CategoryFragment);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        List<String> titles = session.waitFor(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> titles = titles(list);
                return titles.size() == 2 ? titles : null;
            }
        });
        assertEquals(new HashSet<>(Arrays.asList("Sommerfest i haven", "Husorden")), new HashSet<>(titles));

        click(list, titles.indexOf("Sommerfest i haven"));
        Fragment details = AppSession.content(activity);
        assertTrue(details instanceof DetailsCommonFragment);
        assertEquals("Sommerfest i haven", ((TextView) details.getView().findViewById(R.id.details_title)).getText().toString());
        TextView content = (TextView) details.getView().findViewById(R.id.detail_content_text);
        assertEquals(session.node(4001).getText().trim(), content.getText().toString().trim());
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        BaseCatalogAdapter adapter = (BaseCatalogAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Catalog item = adapter.getItem(i);
            titles.add(((NodeEntity) item).getTitle());
        }
        return titles;
    }

    void click(RecyclerView list, int position) throws Exception {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = row.findViewById(R.id.news_item_root);
        (target != null ? target : row).performClick();
        session.settle();
    }
}
