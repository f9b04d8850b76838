/*
 * Binds works to grid cells and fetches them from the user server. load posts a path and
 * parameters through AccountRequest. On retcode "0" with a works array, it parses the array into
 * GalleryWorkEntity objects and hands them to setWorks. setWorks replaces dataList's contents in
 * place and refreshes the grid, and getWorks exposes that same backing list.
 */
package com.drabedex.module.me.myworks;

import android.content.Context;

import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.http.JsonParser;
import com.drabedex.module.common.util.ToastUtils;
import com.drabedex.module.common.widget.recycler.base.BaseMultiItemAdapter;
import com.drabedex.module.common.widget.recycler.base.ViewHolder;
import com.drabedex.module.me.R;
import com.drabedex.module.me.data.AccountRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A grid of works (picture, title, likes), as the gallery tab and the my-works pages show them.
 */
public class WorksAdapter extends BaseMultiItemAdapter<GalleryWorkEntity> {

    public WorksAdapter(Context context, List<GalleryWorkEntity> works) {
        super(context, works, R.layout.item_work);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position, GalleryWorkEntity item) {
        super.bindItem(holder, position, item);
        // red_background_image is the placeholder passed to the image loader for the work's
        // picture.
        holder.setImageUrl(R.id.work_pic, item.getPic(), R.drawable.red_background_image);
        holder.setText(R.id.work_name, item.getTitle());
        // The like count is followed by a fixed suffix, so 12 likes shows as "12人喜欢".
        holder.setText(R.id.work_likes, item.getLike_num() + "人喜欢");
    }

    public List<GalleryWorkEntity> getWorks() {
        // Returns the live backing list, not a copy, so callers that keep it see later setWorks
        // changes.
        return dataList;
    }

    public void setWorks(List<GalleryWorkEntity> works) {
        // Clearing and refilling keeps the same list object that the base adapter holds, instead
        // of swapping in the argument.
        dataList.clear();
        dataList.addAll(works);
        notifyDataSetChanged();
    }

    /** Shows the works (data.works) the user server answers to path; a failure shows its message. */
    public void load(String path, Map<String, Object> params) {
        AccountRequest.post(path, params, new AccountRequest.Callback() {
            @Override
            public void onAnswer(String retcode, String message, JSONObject data) {
                JSONArray works = data == null ? null : data.optJSONArray("works");
                // A missing data object or works array counts as a failure, so the current works
                // stay and the server's message is shown.
                if ("0".equals(retcode) && works != null) {
                    setWorks(Arrays.asList(JsonParser.fromJson(works.toString(), GalleryWorkEntity[].class)));
                } else {
                    ToastUtils.show(message);
                }
            }
        });
    }
}
