/*
 * Drives HomeActivity's tiles and toolbar and InfoActivity's panels by clicking views and checking
 * the next started intent with next() and assertOpened(), which are imported from StartTest.
 * clickAll pairs each view id with the activity class it must open, by position.
 */
package com.lanvenor.ivs;

import static com.lanvenor.ivs.StartTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvenor.ivs.activities.*;
import com.lanvenor.ivs.models.Session;
import com.lanvenor.ivs.utils.Registry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class HomeTest extends AppFixture {

    // Each home tile opens its screen; new patient gets a fresh Session; the PDF is copied and viewed.
    @Test
    public void homeTiles() throws Exception {
        HomeActivity h = start(HomeActivity.class);
        Session old = new Session();
        // A session set before the click must be replaced by a new one for the new patient.
        Registry.set_session(old);
        h.findViewById(R.id.home_nuovo_utente).performClick();
        assertOpened(SaveProfileActivity.class);
        assertNotNull(Registry.get_session());
        assertNotSame(old, Registry.get_session());
        // Ids and classes are matched by index, so both lists must stay in the same order.
        clickAll(h, new int[]{R.id.home_anagrafica, R.id.home_cronologia, R.id.home_info, R.id.help_button},
                AnagraficaActivity.class, ArchivioActivity.class, InfoActivity.class, HelpActivity.class);

        h.findViewById(R.id.btn_perche_app).performClick();
        Intent pdf = next();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The PDF is viewed from a copy placed directly in the app's files dir.
        File f = new File(pdf.getData().getPath());
        assertEquals(h.getFilesDir(), f.getParentFile());
        // ISO-8859-1 maps each byte to one char, so the first four bytes are compared exactly
        // against the PDF header.
        assertEquals("%PDF", new String(Files.readAllBytes(f.toPath()), 0, 4, "ISO-8859-1"));
    }

    // Tabs open their sections, the current one is highlighted; in the help flow a tab asks first.
    @Test
    public void toolbar() {
        HomeActivity h = start(HomeActivity.class);
        // The current section's label is light blue: on Home, the home label has that colour and
        // the info label does not.
        int blue = h.getResources().getColor(R.color.light_blue);
        assertEquals(blue, ((TextView) h.findViewById(R.id.toolbar_home_label)).getCurrentTextColor());
        assertNotEquals(blue, ((TextView) h.findViewById(R.id.toolbar_info_label)).getCurrentTextColor());
        // The home tab still starts HomeActivity even when Home is already shown.
        clickAll(h, new int[]{R.id.toolbar_home, R.id.toolbar_cronologia, R.id.toolbar_anagrafica, R.id.toolbar_info},
                HomeActivity.class, ArchivioActivity.class, AnagraficaActivity.class, InfoActivity.class);

        HelpActivity help = start(HelpActivity.class);
        help.findViewById(R.id.toolbar_cronologia).performClick();
        // Inside the help flow a tab first asks for confirmation; answering no opens nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(next());
        help.findViewById(R.id.toolbar_cronologia).performClick();
        // Answering yes lets the same tab open the archive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertOpened(ArchivioActivity.class);
    }

    private static void clickAll(Activity a, int[] ids, Class<?>... opened) {
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertOpened(opened[i]);
        }
    }

    // Each panel shows its own text and a second tap hides it; close hides an open panel.
    @Test
    public void infoPanels() {
        InfoActivity a = start(InfoActivity.class);
        View box = a.findViewById(R.id.info_content_cnt);
        TextView text = a.findViewById(R.id.info_content_text);
        int[] panels = {R.id.info_supporto, R.id.info_legal, R.id.info_info, R.id.info_privacy};
        String[] shown = new String[4];
        // Each panel is opened and then closed by a second click on it, and the text it showed is
        // recorded.
        for (int i = 0; i < 4; i++) {
            a.findViewById(panels[i]).performClick();
            assertEquals(View.VISIBLE, box.getVisibility());
            shown[i] = text.getText().toString();
            a.findViewById(panels[i]).performClick();
            assertEquals(View.GONE, box.getVisibility());
        }
        // Two panels are checked by a word in their text and two against their whole string
        // resource.
        assertTrue(shown[0].contains("assistenza"));
        assertEquals(a.getString(R.string.disclaimer), shown[1]);
        assertTrue(shown[2].contains("Copyright"));
        assertEquals(a.getString(R.string.info_text), shown[3]);
        // An open panel is also hidden by the close button.
        a.findViewById(R.id.info_privacy).performClick();
        a.findViewById(R.id.info_close_btn).performClick();
        assertEquals(View.GONE, box.getVisibility());
    }
}
