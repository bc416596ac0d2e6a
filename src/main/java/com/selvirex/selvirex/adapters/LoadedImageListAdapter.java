/*
 * Shows a list of Bitmaps, each with a delete button. A tap asks for confirmation, then removes
 * the image at the same index from both Commons.loadedImages and Commons.loadedImageFiles, so
 * those two lists must stay index-aligned with each other and with the shown list. After the
 * removal, the adapter is refilled from Commons.loadedImages and set again on its ListView. The
 * first active screen found in Commons then hides its next button or post section when no images
 * remain.
 */
package com.selvirex.selvirex.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class LoadedImageListAdapter extends BaseAdapter{
    private Context _context;
    private ArrayList<Bitmap> _datas = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> _alldatas = new ArrayList<Bitmap>();

    public LoadedImageListAdapter(Context context){
        _context = context;
    }

    public void setDatas(ArrayList<Bitmap> datas){
        // A reference to the caller's list is kept. After a delete this becomes
        // Commons.loadedImages itself, so later removals from that list also change _alldatas.
        _alldatas = datas;
        _datas.clear();
        _datas.addAll(_alldatas);
    }

    @Override
    public int getCount() {
        return this._datas.size();
    }

    @Override
    public Object getItem(int position) {
        return _datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        CustomHolder holder;
        if(convertView == null){
            holder = new CustomHolder();
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_image_list,parent,false);
            holder.picture = convertView.findViewById(R.id.picrure);
            holder.delButton = convertView.findViewById(R.id.btn_del);
            convertView.setTag(holder);
        }
        else{
            holder = (CustomHolder) convertView.getTag();
        }
        final Bitmap entity = _datas.get(position);
        if(entity != null){
            holder.picture.setImageBitmap(entity);
        }
        // The listener is set on every bind, so it captures the Bitmap now shown in this row and
        // not one from an earlier use of a recycled view.
        holder.delButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle(_context.getString(R.string.warning));
                builder.setMessage(_context.getString(R.string.are_you_sure_delete_picture));
                // The negative button has no action, so choosing it only closes the dialog.
                builder.setNegativeButton(_context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton(_context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finds the first position of this Bitmap in the shown list and uses it
                        // for both Commons lists. With three images, deleting the second gives
                        // index 1, which removes element 1 from each list. If the Bitmap is not
                        // found, the index is -1 and remove throws IndexOutOfBoundsException.
                        int index = _datas.indexOf(entity);
                        Commons.loadedImages.remove(index);
                        Commons.loadedImageFiles.remove(index);
                        // The parent must be a ListView, or this cast throws ClassCastException.
                        ListView listView = (ListView) parent;
                        LoadedImageListAdapter adapter = (LoadedImageListAdapter) listView.getAdapter();
                        // The adapter is refilled from the updated list, notified, and set again
                        // on the list, so the rows rebuild without the deleted image.
                        adapter.setDatas(Commons.loadedImages);
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                        // Only the first non-null screen in this order is updated (the home screen
                        // only when it holds this list), so the order of checks decides which next
                        // button or section gets hidden. The button is
                        // hidden only when no images remain. For the edit screens, this count
                        // includes photos already saved on the animal or accessory.
                        if(Commons.editAnimalPicturesActivity != null){
                            // Saved photos count as well. For example, 0 new files plus 2 saved
                            // photos gives 2, so the button stays visible.
                            if(Commons.loadedImageFiles.size()+Commons.animal.get_photoList().size() == 0){
                                Commons.editAnimalPicturesActivity.btn_next.setVisibility(View.GONE);
                            }
                        }
                        else if(Commons.newAnimalActivity != null){
                            if(Commons.loadedImageFiles.size() == 0){
                                Commons.newAnimalActivity.btn_next.setVisibility(View.GONE);
                            }
                        }
                        else if(Commons.homeActivity != null && _context == Commons.homeActivity){
                            if(Commons.loadedImageFiles.size() == 0){
                                Commons.homeActivity.postSection.setVisibility(View.GONE);
                            }
                        }
                        else if(Commons.newAccessoryActivity != null){
                            if(Commons.loadedImageFiles.size() == 0){
                                Commons.newAccessoryActivity.btn_next.setVisibility(View.GONE);
                            }
                        }
                        else if(Commons.editPicturesActivity != null){
                            // Only the "accessory" category is checked; for any other category the
                            // button is left as it is.
                            if(Commons.editPicturesActivity.category.equals("accessory")){
                                if(Commons.loadedImageFiles.size()+Commons.accessory.get_photoList().size() == 0){
                                    Commons.editPicturesActivity.btn_next.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
                builder.create().show();
            }
        });
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holds a row's image view and delete button, looked up once when the row is inflated.
     */
    class CustomHolder{
        RoundedImageView picture;
        ImageView delButton;
    }
}
