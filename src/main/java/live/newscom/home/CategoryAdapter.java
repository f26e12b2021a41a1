/*
 * Binds a list of Category items to RecyclerView rows that show a name, an image read from the
 * app's assets and a checkbox. The checkbox mirrors each item's selected value, with 0 shown as
 * checked and any other value as unchecked. Toggling it writes the matching value back into the
 * same list object passed to the constructor, then reports the position and new state to the
 * caller's OnClickListener.
 */
package live.newscom.home;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import live.newscom.R;
import live.newscom.models.Category;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private final Context context;
    private final List<Category> data;
    private final OnClickListener callback;

    public interface OnClickListener {
        /**
         * Called after the item in the list has already been updated to match isChecked.
         */
        void onClicked(int index, boolean isChecked);
    }

    public CategoryAdapter(Context context, List<Category> data, OnClickListener callback) {
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    @NonNull
    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View categoryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false);
        return new CategoryViewHolder(categoryView);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.CategoryViewHolder holder, int position) {
        // Keeps this holder out of the reuse pool, so a listener that captured one position is not
        // carried onto a row showing another position.
        holder.setIsRecyclable(false);
        holder.title.setText(data.get(position).getName());
        holder.title.setSelected(true);

        String folderName = "android_asset";                                                                                    // Folder for assets that we want to show
        String filename = data.get(position).getName().replaceAll(" ", "");                // Name of the file
        String fileLocation = "file:///" + folderName + "/" + filename + ".png";                                                // location + extension

        Glide.with(context).load(Uri.parse(fileLocation))
                .into(holder.imageView);

        // Selected value 0 shows as checked; 1 or anything else shows as unchecked.
        if (data.get(position).getIsSelected() == 0) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Attached after setChecked, so setting the initial state above does not fire the
        // callback.
        holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                // Checked stores 0 and unchecked stores 1, the inverse of the reading above,
                // keeping the list in step with what is shown.
                data.get(position).setIsSelected(0);
            } else {
                data.get(position).setIsSelected(1);
            }
            callback.onClicked(position, isChecked);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView imageView;
        AppCompatCheckBox checkBox;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            imageView = itemView.findViewById(R.id.imageView);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
