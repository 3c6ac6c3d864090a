/*
 * Settings dialog shown from a ChessPlayerView: a list with one row per setting the current mode
 * supports, and every change is written straight into AppSettings and saved. Tapping a row goes to
 * onItemClick, which toggles the row's switch, whose change listener stores the value. The auto
 * play time row instead opens a dropdown of ten second counts, whose selection listener stores the
 * choice. Row views are built once and cached by position, and dismissing the dialog also hides an
 * open dropdown.
 */
package com.valririo.chess;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.valririo.DropdownPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingsDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * It declares no methods, so the stored listener is never called.
     */
    public interface Listener {
    }

    AppSettings settings;
    private Listener listener;
    private View contentView;
    private View backButton;
    private ListView listView;
    /**
     * Row views cached by list position; three slots match the most rows the constructor can add.
     */
    private View[] itemViews = new View[3];
    private ChessPlayerView playerView;
    private String[] timeOptions;
    private DropdownPopup picker;

    /**
     * Each helper skips a missing child view, so it works on any row layout.
     */
    private static void setSecondaryVisible(View item, boolean visible) {
        View secondary = item.findViewById(R.id.secondaryText);
        if (secondary != null) {
            secondary.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static void setSwitchVisible(View item, boolean visible) {
        View sw = item.findViewById(R.id.switch_button);
        if (sw != null) {
            sw.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private static void setArrowVisible(View item, boolean visible) {
        View arrow = item.findViewById(R.id.arrow);
        if (arrow != null) {
            arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private final class SettingsAdapter extends SimpleAdapter {

        public SettingsAdapter(Context context, List<? extends Map<String, ?>> data, String[] from,
                int[] to) {
            super(context, data, R.layout.settings_list_item, from, to);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Each row's view is built once and then returned unchanged, so convertView recycling
            // is bypassed and the switch listeners set below stay on the views on screen.
            View itemView = itemViews[position];
            if (itemView == null) {
                // Passing null instead of convertView makes SimpleAdapter inflate a fresh view
                // bound to this row's map.
                itemView = super.getView(position, null, parent);
                itemViews[position] = itemView;
            } else
                return itemView;

            // A row's id equals its position because the constructor numbers rows with a running
            // counter, and the modes never add the auto play row without the qipu row, so ids 0, 1
            // and 2 match these cases.
            switch ((Integer) ((Map) this.getItem(position)).get("id")) {
            case 0: // music voice
                setSecondaryVisible(itemView, false);
                setSwitchVisible(itemView, true);
                setArrowVisible(itemView, false);
                Switch music = ((Switch) itemView.findViewById(R.id.switch_button));
                music.setChecked(settings.musicOn);
                // The switch ignores direct taps; onItemClick toggles it, which fires this
                // listener and saves.
                music.setClickable(false);
                music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        settings.musicOn = buttonView.isChecked();
                        settings.save();
                    }
                });
                break;
            case 1: // qipu tts
                setSecondaryVisible(itemView, false);
                setSwitchVisible(itemView, true);
                setArrowVisible(itemView, false);
                Switch qipuVoice = ((Switch) itemView.findViewById(R.id.switch_button));
                qipuVoice.setChecked(settings.qipuVoice);
                qipuVoice.setClickable(false);
                qipuVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        settings.qipuVoice = buttonView.isChecked();
                        settings.save();
                    }
                });
                break;
            case 2: // auto play time
                setSecondaryVisible(itemView, true);
                setSwitchVisible(itemView, false);
                setArrowVisible(itemView, true);
                break;
            default:
                break;
            }

            return itemView;
        }
    }

    public SettingsDialog(ChessPlayerView view, AppSettings settings, final Listener l) {
        super(view.getContext());
        playerView = view;
        this.settings = settings;
        listener = l;
        ViewStub stub = new ViewStub(view.getContext(), R.layout.play_settings);
        // requestFeature must be called before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(stub);

        // Inflating the stub replaces it with the play_settings layout, where the back button and
        // list are found.
        contentView = stub.inflate();
        backButton = contentView.findViewById(R.id.back);
        listView = (ListView) contentView.findViewById(R.id.listView);

        // set dialog size 
        Window window = getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point winSize = new Point();
        display.getSize(winSize);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a display 1080 pixels wide gives a dialog 918 pixels wide; the height follows
        // the content.
        lp.width = (int) (winSize.x * 0.85);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Ten labels for 1 to 10 seconds: index i holds the label for i + 1, so a setting value v
        // is shown as timeOptions[v - 1].
        timeOptions = new String[10];
        for (int i = 0; i < timeOptions.length; i++) {
            timeOptions[i] = String.format("%d%s", (i + 1), getContext().getResources().getString(
                    R.string.settingTimeSecond));
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });

        listView.setOnItemClickListener(this);

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Resources res = getContext().getResources();
        int idx = 0;

        // Is music on?
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("id", idx++);
        item.put("primary", res.getString(R.string.settingGameMusic));
        data.add(item);

        // Music is listed in every mode, qipu speech in every mode except 1 and 2, and auto play
        // time only in mode 4.
        int mode = view.getMode();
        if (mode != 1 && mode != 2) {
            item = new HashMap<String, Object>();
            item.put("id", idx++);
            item.put("primary", res.getString(R.string.settingQipuTts));
            data.add(item);
        }

        if (mode == 4) {
            item = new HashMap<String, Object>();
            item.put("id", idx++);
            item.put("primary", res.getString(R.string.settingAutoPlayTime));
            // autoPlayTime must lie in 1 to 10 here; the default of 3 shows the third label.
            item.put("secondary", timeOptions[settings.autoPlayTime - 1]);
            data.add(item);
        }

        listView.setAdapter(new SettingsAdapter(getContext(), data, new String[] { "primary",
                "secondary" }, new int[] { R.id.primaryText, R.id.secondaryText }));
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // picker is created only on the first auto play time tap, so it may still be null.
        if (picker != null) {
            picker.hide();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Map<String, Object> item = (Map<String, Object>) listView.getItemAtPosition(position);

        switch ((Integer) item.get("id")) {
        case 0: // is music played?
            ((Switch) view.findViewById(R.id.switch_button)).toggle();
            break;
        case 1: // is qipu voice played?
            ((Switch) view.findViewById(R.id.switch_button)).toggle();
            break;
        case 2: // auto play time
            // The dropdown is created once and reused for later taps.
            if (picker == null) {
                picker = new DropdownPopup(getContext(), view, pickerListener);
            }

            // A second tap while the dropdown is open closes it.
            if (picker.isPopupShowing()) {
                picker.hide();
            } else {
                // update some fields
                picker.selectedIndex = settings.autoPlayTime - 1;
                // The item list and popup window are rebuilt each time the dropdown opens, with
                // the current setting preselected.
                picker.items = new ArrayList<String>();
                for (int i = 0; i < timeOptions.length; i++) {
                    picker.items.add(timeOptions[i]);
                }

                // anchor the popup to the list and place it just below the clicked item
                View anchorParent = (View) picker.anchor.getParent();
                picker.popupWindow = new ListPopupWindow(picker.context);
                picker.popupWindow.setAdapter(picker.new CheckedItemAdapter(picker.context,
                        R.layout.spinner_dropdown_item, picker.items));
                picker.popupWindow.setAnchorView(anchorParent);
                Rect itemRect = new Rect();
                picker.anchor.getGlobalVisibleRect(itemRect);
                Rect parentRect = new Rect();
                anchorParent.getGlobalVisibleRect(parentRect);
                // Example: with the tapped row ending at y 600 and the list at y 900, the offset
                // is 600 - 900 - 10 = -310, lifting the popup from below the list to 10 pixels
                // above the row's bottom edge.
                picker.popupWindow.setVerticalOffset(itemRect.bottom - parentRect.bottom - 10);
                // As a modal popup, it takes all input, and a touch outside it dismisses it
                // instead of reaching the dialog.
                picker.popupWindow.setModal(true);
                // The picker handles item taps itself; it was built with pickerListener.
                picker.popupWindow.setOnItemClickListener(picker);

                if (picker.popupWindow != null) {
                    picker.popupWindow.show();
                }
            }
            break;
        default:
            break;
        }
    }

    DropdownPopup.SelectionListener pickerListener = new DropdownPopup.SelectionListener() {

        @Override
        public void onItemSelected(View view, int position) {
            // The view passed in must contain secondaryText, whose label is updated to the new
            // choice.
            TextView tv = (TextView) view.findViewById(R.id.secondaryText);

            tv.setText(timeOptions[position]);

            // Positions 0 to 9 map to 1 to 10 seconds; for example, position 4 stores 5.
            int time = position + 1;
            settings.autoPlayTime = time;
            settings.save();
        }

    };
}
