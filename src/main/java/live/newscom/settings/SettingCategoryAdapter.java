/*
 * Shows each Category as a row with its name, an icon loaded from the app's assets, and a checkbox
 * that reflects its selection flag. Checkbox changes are reported by row position to the
 * OnClickListener supplied by the owner. The adapter never changes its list; the owner decides
 * what a toggle does.
 */
package live.newscom.settings;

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

public class SettingCategoryAdapter extends RecyclerView.Adapter<SettingCategoryAdapter.SettingCategoryViewHolder> {
    private final Context context;
    private final List<Category> data;
    private final OnClickListener callback;

    public interface OnClickListener {
        void onClicked(int position, boolean isChecked);
    }

    public SettingCategoryAdapter(Context context, List<Category> data, OnClickListener callback) {
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    @NonNull
    @Override
    public SettingCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false);
        return new SettingCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingCategoryViewHolder holder, int position) {
        // Holders are never recycled, so each bound holder keeps the position that its listener
        // captured.
        holder.setIsRecyclable(false);
        holder.title.setText(data.get(position).getName());
        holder.title.setSelected(true);
        // The icon name is the category name with its spaces removed, so a category named World
        // News loads WorldNews.png from the assets folder.
        String fileLocation = "file:///android_asset/" + data.get(position).getName().replaceAll(" ", "") + ".png";
        Glide.with(context).load(Uri.parse(fileLocation)).into(holder.imageView);
        // A selection flag of 1 means checked, and any other value leaves the box unchecked. The
        // state is set before the listener is attached, so binding does not report a change.
        holder.checkBox.setChecked(data.get(position).getIsSelected() == 1);
        holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> callback.onClicked(position, isChecked));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class SettingCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView imageView;
        AppCompatCheckBox checkBox;

        public SettingCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            imageView = itemView.findViewById(R.id.imageView);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
