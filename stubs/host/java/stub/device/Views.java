// Stand-in for the device: its screen. Lays out a window at the display size, prints the visible
// views (id, type, text, state, list rows), finds views by id or text, taps them the way a finger
// would reach their click listener, types into fields, and draws windows into a PNG.
package stub.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Views {
    private Views() {}

    /** Measures and lays out a window's decor view: full screen, or (dialogs) at most the screen. */
    static View layout(View decor, boolean fullScreen) {
        DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        int w = dm.widthPixels, h = dm.heightPixels;
        int mode = fullScreen ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        boolean wide = fullScreen || decor.getLayoutParams() != null && decor.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, wide ? View.MeasureSpec.EXACTLY : mode), View.MeasureSpec.makeMeasureSpec(h, mode));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        return decor;
    }

    /** Shown and not moved off the window sideways (closed drawers, other pages of a pager). */
    static boolean visible(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return v.getWidth() == 0 || at[0] < v.getRootView().getWidth() && at[0] + v.getWidth() > 0;
    }

    static String idName(View v) {
        if (v.getId() <= 0) return "-";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "-";
        }
    }

    static String type(View v) {
        Class<?> c = v.getClass();
        while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
        String n = c.getSimpleName();
        return n.startsWith("AppCompat") && n.length() > 9 ? n.substring(9) : n;
    }

    private static boolean isList(View v) {
        return v instanceof AdapterView || v instanceof RecyclerView;
    }

    /** Lists, rows, texts, ids (not the framework's layout ids), clickables and check boxes. */
    private static boolean worthPrinting(View v) {
        boolean layoutOfFramework = v instanceof ViewGroup && !idName(v).equals("-")
                && "android".equals(v.getResources().getResourcePackageName(v.getId()));
        return isList(v) || (v.getParent() instanceof View && isList((View) v.getParent()))
                || (v instanceof TextView && (text((TextView) v).length() > 0 || hint(v).length() > 0))
                || (!idName(v).equals("-") && !layoutOfFramework)
                || v.hasOnClickListeners() || v instanceof Checkable || v.getContentDescription() != null;
    }

    private static String text(TextView t) {
        return t.getText() == null ? "" : t.getText().toString();
    }

    private static String hint(View v) {
        return v instanceof TextView && ((TextView) v).getHint() != null ? ((TextView) v).getHint().toString() : "";
    }

    /** "id Type "text" hint="..." [state]". */
    static String describe(View v) {
        StringBuilder sb = new StringBuilder(idName(v)).append(' ').append(type(v));
        if (v instanceof TextView) {
            String t = text((TextView) v);
            if (!t.isEmpty()) sb.append(" \"").append(t.replace("\n", "\\n")).append('"');
            if (!hint(v).isEmpty() && t.isEmpty()) sb.append(" hint=\"").append(hint(v)).append('"');
        }
        if (v.getContentDescription() != null) sb.append(" desc=\"").append(v.getContentDescription()).append('"');
        if (v instanceof RatingBar) sb.append(" rating=").append(((RatingBar) v).getRating());
        if (v instanceof Checkable && ((Checkable) v).isChecked()) sb.append(" [checked]");
        else if (v instanceof CompoundButton) sb.append(" [unchecked]");
        if (!v.isEnabled()) sb.append(" [disabled]");
        if (v.isSelected()) sb.append(" [selected]");
        if (v instanceof AdapterView) sb.append(" (").append(((AdapterView<?>) v).getCount()).append(" rows)");
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            sb.append(" (").append(((RecyclerView) v).getAdapter().getItemCount()).append(" rows)");
        }
        if (v.getParent() instanceof View && isList((View) v.getParent())) sb.insert(0, "row: ");
        return sb.toString();
    }

    static void print(View v, PrintStream out, String indent) {
        if (!visible(v)) return;
        if (worthPrinting(v)) {
            out.println(indent + describe(v));
            indent += "  ";
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), out, indent);
    }

    /** The views of the tree (only the visible ones, if so asked), depth-first. */
    static List<View> views(View v, boolean visibleOnly, List<View> list) {
        if (visibleOnly && !visible(v)) return list;
        list.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), visibleOnly, list);
        return list;
    }

    static List<View> visibleViews(View root) {
        return views(root, true, new ArrayList<>());
    }

    static View byId(View root, String name) {
        for (View v : visibleViews(root)) if (!name.equals("-") && idName(v).equals(name)) return v;
        return null;
    }

    /** Mode 0: text, hint or description equals s; 1: contains it, ignoring case; 2: type name is s. */
    static View byText(View root, String s, int mode) {
        for (View v : visibleViews(root)) {
            if (mode == 2 && type(v).equals(s)) return v;
            String[] texts = {v instanceof TextView ? text((TextView) v) : "", hint(v),
                v.getContentDescription() == null ? "" : v.getContentDescription().toString()};
            for (String t : texts) {
                if (mode == 0 && t.equals(s) || mode == 1 && !t.isEmpty() && t.toLowerCase(Locale.ROOT).contains(s.toLowerCase(Locale.ROOT))) return v;
            }
        }
        return null;
    }

    /** Scrolls a visible list to the item whose text (toString) is s and taps that row. */
    static View listItem(View root, String s, boolean fullScreen) {
        for (View v : visibleViews(root)) {
            if (!(v instanceof AdapterView)) continue;
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                if (!s.equalsIgnoreCase(String.valueOf(list.getItemAtPosition(i)).trim())) continue;
                list.setSelection(i);
                layout(root, fullScreen);
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return row != null ? row : list;
            }
        }
        return null;
    }

    static MenuItem menuItem(Menu menu, String title) {
        for (int loose = 0; loose < 2; loose++) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem m = menu.getItem(i);
                String t = m.getTitle() == null ? "" : m.getTitle().toString();
                if (m.isVisible() && (loose == 0 ? t.equals(title) : t.toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT)))) return m;
            }
        }
        return null;
    }

    /**
     * Taps v: the nearest view (v or an ancestor) with a click listener gets performClick, a list
     * row on the way gets performItemClick; a check box toggles. Returns the view that took it.
     */
    static View click(View v) {
        for (View cur = v; cur != null; ) {
            if (cur.hasOnClickListeners() || (cur == v && cur instanceof CompoundButton)) {
                // performClick calls the listener directly, with no touch events, no hit test and
                // no enabled check. Touch listeners are never reached, an overlapping view cannot
                // take the tap, and a disabled view still runs its listener, which a finger could
                // not do.
                cur.performClick();
                return cur;
            }
            ViewParent p = cur.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(cur);
                if (pos != AdapterView.INVALID_POSITION && list.performItemClick(cur, pos, list.getItemIdAtPosition(pos))) return cur;
            }
            cur = p instanceof View ? (View) p : null;
        }
        v.performClick();
        return v;
    }

    static void type(View v, String text) {
        if (v instanceof DatePicker) {                  // "yyyy-mm-dd"
            String[] d = text.split("-");
            ((DatePicker) v).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
        } else if (v instanceof RatingBar) {            // stars, as a touch sets them
            if (((RatingBar) v).isIndicator()) throw new IllegalArgumentException(describe(v) + " only shows stars");
            ((RatingBar) v).setRating(Float.parseFloat(text));
        } else if (v instanceof SeekBar) {              // progress, as a drag leaves it
            ((SeekBar) v).setProgress(Integer.parseInt(text));
        } else if (v instanceof TextView) {
            // setText replaces the whole text in one change. Unlike a keyboard, no key events are
            // sent, and text watchers see one change rather than one per key.
            v.requestFocus();
            ((TextView) v).setText(text);
        } else {
            throw new IllegalArgumentException(describe(v) + " takes no text");
        }
    }

    static String firstText(View v) {
        if (v instanceof TextView && text((TextView) v).length() > 0) return text((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Draws the activity's window (and a dialog's, centred, over a dimmed screen) into a PNG. */
    static void shot(View decor, View dialogDecor, File file) throws Exception {
        layout(decor, true);
        Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        decor.draw(c);
        if (dialogDecor != null) {
            layout(dialogDecor, false);
            c.drawColor(0x99000000);
            c.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(c);
        }
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
