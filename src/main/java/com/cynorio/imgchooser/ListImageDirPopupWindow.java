/*
 * Popup listing image folders inside a given content view. The constructor makes the window
 * focusable with a white background and outside-touch dismissal, finds the first ListView
 * depth-first, binds a FloderAdapter over the same folder list and forwards row clicks to the
 * listener set by setOnImageDirSelected. Rows are built in code, and their thumbnails come from
 * the shared ImageLoader.
 */
package com.cynorio.imgchooser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 选图页的文件夹列表：每行是文件夹第一张图、名字和图片数，点一行回调 OnImageDirSelected
 */
public class ListImageDirPopupWindow extends PopupWindow {

    private final List<ImageFloder> floders;
    private OnImageDirSelected onImageDirSelected;

    /**
     * @param convertView 弹窗的内容，其中(或它本身)的第一个ListView用来显示文件夹
     */
    public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
        // The last argument makes the popup focusable, so it takes key events such as back.
        super(convertView, width, height, true);
        this.floders = datas;
        // A background drawable lets outside touches dismiss the popup on older platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        ListView listView = findListView(convertView);
        // Without a ListView the popup still shows the view, but with no adapter or click
        // handling.
        if (listView == null) {
            return;
        }
        final FloderAdapter adapter = new FloderAdapter(convertView.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at click time, so one set after construction still works;
                // position indexes floders directly because the adapter shows that same list.
                if (onImageDirSelected != null) {
                    onImageDirSelected.selected(floders.get(position));
                }
            }
        });
    }

    private static ListView findListView(View view) {
        // Checks the view itself, then children in order, so the first ListView in layout order
        // wins.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setOnImageDirSelected(OnImageDirSelected onImageDirSelected) {
        this.onImageDirSelected = onImageDirSelected;
    }

    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }

    private class FloderAdapter extends BaseAdapter {
        private final Context context;

        FloderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return floders.size();
        }

        @Override
        public Object getItem(int position) {
            return floders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new row gets a 72dp square thumbnail and one text,
            // padded 8dp, which at density 3 is 216 px and 24 px.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                float density = context.getResources().getDisplayMetrics().density;
                int size = (int) (72 * density);
                int padding = (int) (8 * density);
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(size, size));
                TextView text = new TextView(context);
                text.setTextColor(Color.parseColor("#333333"));
                text.setPadding(padding * 2, 0, 0, 0);
                row.addView(text);
            }
            ImageFloder floder = floders.get(position);
            // The 3 threads and LIFO order apply only if no other caller created the loader first.
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(floder.getFirstImagePath(), (ImageView) row.getChildAt(0));
            ((TextView) row.getChildAt(1)).setText(floder.getName() + "（" + floder.getCount() + "张）");
            return row;
        }
    }
}
