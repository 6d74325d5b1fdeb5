/*
 * Shows a list of stored links in a RecyclerView. Each row displays the original URL, its
 * shortened form and a formatted creation date. The RecyclerView asks onCreateViewHolder for new
 * row views, calls onBindViewHolder to fill a row for a list position, and uses getItemCount to
 * know how many rows exist.
 */
package info.galdavia.googleurlshorter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import info.galdavia.googleurlshorter.model.Link;

import java.text.SimpleDateFormat;
import java.util.List;

public class LinkAdapter extends RecyclerView.Adapter<LinkAdapter.MyViewHolder> {
    /**
     * Formats the creation date shown in each row as year/month/day and hour:minute:second,
     * zero-padded, with a 24-hour clock.
     */
    SimpleDateFormat sdFormatDisplay = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    SimpleDateFormat sdFormatSimple = new SimpleDateFormat("yyyyMMdd");
    Context context;
    /**
     * Keeps the caller's list by reference, so changes the caller makes to it show up only after
     * the adapter is notified.
     */
    private List<Link> linkList;

    public LinkAdapter(Context context, List<Link> contentsList) {
        this.context = context;
        this.linkList = contentsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the parent supply layout params without adding the
        // row to it, because the RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.url_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position always lies within 0 to getItemCount() - 1, so it indexes the list
        // directly.
        Link content = linkList.get(position);
        holder.primaryText.setText(content.getLink());
        holder.secondaryText.setText(content.getLinkShortener());
        holder.creationDate.setText(sdFormatDisplay.format(content.getDateCreation()));
    }

    @Override
    public int getItemCount() {
        return linkList.size();
    }

    /**
     * Caches the row's child views once, so binding a recycled row does not repeat the
     * findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView primaryText, secondaryText, creationDate, linksNumber;

        public MyViewHolder(View view) {
            super(view);
            primaryText = view.findViewById(R.id.tv_primary_text);
            secondaryText = view.findViewById(R.id.tv_secondary_text);
            linksNumber = view.findViewById(R.id.tv_links_number);
            creationDate = view.findViewById(R.id.tv_creation_date);
        }
    }
}
