/*
 * Shows a vertical list of premium news rows, each with an image, a trimmed title and a divider
 * that is hidden on the last row. Each view holder looks up its three child views once.
 * onBindViewHolder then fills them from the shared NewsData list for each position. A tap hands
 * the row's position back through the OnClickListener given by the owner, which also owns the list
 * and must notify the adapter when it changes.
 */
package live.newscom.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import live.newscom.R;
import live.newscom.models.response.NewsData;
import live.newscom.notification.RestService;

public class PremiumNewsAdapter extends RecyclerView.Adapter<PremiumNewsAdapter.PremiumNewsView> {
    private final Context context;
    /**
     * Stored by reference: the owner edits this same list and then notifies the adapter, and
     * getItemCount reads its current size.
     */
    private final List<NewsData> data;
    private final OnClickListener callback;

    public PremiumNewsAdapter(Context context, List<NewsData> data, OnClickListener callback) {
        this.context = context;
        this.data = data;
        this.callback = callback;
    }

    @NonNull
    @Override
    public PremiumNewsView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.premium_news_row, parent, false);
        return new PremiumNewsView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PremiumNewsView holder, int position) {

        String imageUrl = data.get(position).getImageUrl();

        // A null or empty image name loads the placeholder drawable directly. Otherwise the name
        // is appended to the base returned by RestService.address, and the same placeholder shows
        // while loading and on error.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            String url = RestService.address("http://203.0.113.10:8081/backoffice-microservice/api/v1/downloads/") + imageUrl;
            Glide.with(context).load(url).placeholder(R.drawable.image_place_holder).error(R.drawable.image_place_holder).into(holder.imageView);
        } else {
            Glide.with(context).load(R.drawable.image_place_holder).into(holder.imageView);
        }

        holder.title.setText(data.get(position).getTitle().trim());

        // Only the row at size minus one hides its divider. Rows are recycled, so the else branch
        // must show the divider again.
        if ((data.size() - 1) == position) {
            holder.horizontalLine.setVisibility(View.GONE);
        } else {
            holder.horizontalLine.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(view -> callback.onClick(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class PremiumNewsView extends RecyclerView.ViewHolder {

        TextView title;
        View horizontalLine;
        ImageView imageView;

        public PremiumNewsView(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            horizontalLine = itemView.findViewById(R.id.horizontalLine);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    public interface OnClickListener {
        void onClick(int position);
    }
}
