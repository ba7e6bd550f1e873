/*
 * Binds the messages of a feedback thread into a RecyclerView through the BaseRecyclerViewAdapter
 * and BaseRecyclerViewHolder pair. Each row holds a user name plus a text view and an image view,
 * and onBindViewHolder shows one of the two and hides the other for each message. Images are
 * loaded through Universal Image Loader with options set once in the constructor. The list is held
 * by reference and setAdapterData does not notify, so callers refresh the view after calling it.
 */
package com.PelbeVan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.QuestionMessage;
import com.mivonia.view.calendar.BaseRecyclerViewAdapter;
import com.mivonia.view.calendar.BaseRecyclerViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Messages of one feedback thread. Content type 1 is an uploaded image whose path is the content;
 * every other type is shown as text.
 */
public class FeedBackAdapter extends BaseRecyclerViewAdapter<QuestionMessage> {

    private LayoutInflater inflater;
    private List<QuestionMessage> adapterData;
    private DisplayImageOptions options;

    public FeedBackAdapter(Context context, List<QuestionMessage> adapterData) {
        this.adapterData = adapterData;
        inflater = LayoutInflater.from(context);
        // Uses the same placeholder, error image, memory and disk caching and RGB_565 decoding as
        // the other image adapters.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setAdapterData(List<QuestionMessage> adapterData) {
        this.adapterData = adapterData;
    }

    /**
     * Reads the held list directly, so the position must be valid for the list last set.
     */
    public QuestionMessage getItemData(int position) {
        return adapterData.get(position);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedBackViewHolder(inflater.inflate(R.layout.item_feedback, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds FeedBackViewHolder.
        FeedBackViewHolder viewHolder = (FeedBackViewHolder) holder;
        // The inherited listener is handed to the holder on every bind. A listener set on the
        // adapter after rows were created therefore still reaches them once they rebind.
        viewHolder.setOnItemClickListener(onItemClickListener);
        QuestionMessage message = adapterData.get(position);
        viewHolder.userName.setText(message.getUser_name());
        // Both branches set the visibility of both views because holders are recycled. A holder
        // last used for an image must get its text view back and lose the image, and the other way
        // round.
        if (message.getContent_type() == 1) {
            viewHolder.content.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(message.getQuestion_content(), viewHolder.image, options);
        } else {
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(message.getQuestion_content());
        }
    }

    @Override
    public int getItemCount() {
        // The activity creates the adapter with null before the first load.
        return adapterData != null ? adapterData.size() : 0;
    }

    /**
     * Looks up the three child views once per holder, so binding does no view lookups.
     */
    class FeedBackViewHolder extends BaseRecyclerViewHolder {
        TextView userName;
        TextView content;
        ImageView image;

        FeedBackViewHolder(View itemView) {
            super(itemView);
            userName = (TextView) itemView.findViewById(R.id.userName);
            content = (TextView) itemView.findViewById(R.id.content);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
