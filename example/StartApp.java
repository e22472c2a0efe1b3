/*
 * Starts MainActivity under Robolectric against the portal that AppTest launches, and waits until
 * the creators list has bound rows. It then prints the action bar title, each options menu title,
 * each drawer entry, the visible texts of every creator row and, if it is shown, the empty-list
 * message.
 */
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lanriza.OneSpark.AppTest;
import com.lanriza.OneSpark.R;
import com.lanriza.OneSpark.activities.MainActivity;

import org.junit.Test;

/**
 * Starts the app as a device would, with Robolectric as the host: the portal stand-in first, then
 * the launcher activity. It runs the loopers until the creators have loaded and prints what the
 * screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        final MainActivity main = start(MainActivity.class, null);
        final ListView creators = (ListView) main.findViewById(android.R.id.list);
        // waitFor keeps running the main looper, so the creators request can finish and the list
        // can lay out its rows. Until then there would be nothing to print.
        waitFor(() -> creators.getChildCount() > 0);

        System.out.println("== " + main.getActionBar().getTitle() + " (portal stand-in at " + portal.origin() + ")");
        // A PopupMenu provides an empty Menu that onCreateOptionsMenu can inflate its items into,
        // so the titles can be read without a real action bar.
        Menu menu = new PopupMenu(main, creators).getMenu();
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }
        ListAdapter drawer = ((ListView) main.findViewById(R.id.navigation_drawer)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("drawer: " + drawer.getItem(i));
        }
        for (int i = 0; i < creators.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build and bind a fresh row for position
            // i, including rows that are off screen.
            View row = creators.getAdapter().getView(i, null, creators);
            StringBuilder line = new StringBuilder("row:");
            for (int id : new int[] {R.id.creator_number, R.id.name, R.id.category, R.id.vote_button, R.id.contribute_button, R.id.share_button}) {
                View view = row.findViewById(id);
                if (view.getVisibility() == View.VISIBLE) {
                    // The cast to TextView holds for every id in the list, because Button extends
                    // TextView. Buttons print in brackets, so a row reads like "row: 1 Name
                    // Category [Vote]".
                    line.append(view instanceof Button ? " [" : " ").append(((TextView) view).getText()).append(view instanceof Button ? "]" : "");
                }
            }
            System.out.println(line);
        }
        View empty = main.findViewById(R.id.empty_message_layout);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("message: " + ((TextView) main.findViewById(R.id.empty_message)).getText());
        }
    }
}
