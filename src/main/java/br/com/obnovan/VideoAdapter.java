/*
 * Binds VideoItem titles and posters to item_video cards. Posters download on a two-thread pool
 * shared by every adapter instance and are posted back to the card's ImageView; the view's tag is
 * used to drop images meant for an earlier binding. Clicks go to the Listener with the item at the
 * card's current position.
 */
package br.com.obnovan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Um cartão por item, com título e pôster; o pôster é baixado fora da thread de UI. */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

    public interface Listener {
        void onClick(VideoItem item, int position);
    }

    /**
     * Because the pool is static, all screens share these two threads. Downloads are never
     * cancelled, only ignored on arrival when the tag no longer matches.
     */
    private static final ExecutorService IMAGES = Executors.newFixedThreadPool(2);
    private final List<VideoItem> items = new ArrayList<>();
    private Listener listener;

    public void setItems(List<VideoItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        VideoItem item = items.get(position);
        h.title.setText(item.title);
        // Resetting to the placeholder first stops a recycled card from keeping the previous
        // item's poster. A null or empty image leaves the placeholder in place.
        h.poster.setImageResource(R.drawable.placeholder);
        // A tag marca o pôster esperado, para que uma imagem atrasada não caia num cartão reciclado.
        h.poster.setTag(item.image);
        if (item.image != null && !item.image.isEmpty()) {
            IMAGES.execute(() -> {
                Bitmap bmp = download(item.image);
                if (bmp != null) h.poster.post(() -> {
                    // For example, a card bound to an item with a.png is rebound to one with b.png
                    // before a.png arrives. The tag is now b.png, so the late a.png bitmap is
                    // discarded.
                    if (item.image.equals(h.poster.getTag())) h.poster.setImageBitmap(bmp);
                });
            });
        }
        h.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, so changes after
            // binding still yield the item the card now shows.
            int pos = h.getBindingAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onClick(items.get(pos), pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static Bitmap download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView title;

        Holder(View v) {
            super(v);
            poster = v.findViewById(R.id.poster);
            title = v.findViewById(R.id.title);
        }
    }
}
