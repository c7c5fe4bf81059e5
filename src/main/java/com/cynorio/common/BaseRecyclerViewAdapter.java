/*
 * Base RecyclerView adapter that owns the item list and pairs each list change with the matching
 * notify call, so subclasses only bind views. The final onBindViewHolder looks the item up by
 * position and hands it to the three-argument abstract version. afterRemoveItem runs after every
 * removal and before its notify call.
 */
package com.cynorio.common;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Recycler适配器基类
 * @deprecated
 * @param <Entity>
 * @param <VH>
 */
@Deprecated
public abstract class BaseRecyclerViewAdapter<Entity, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private List<Entity> entities = new ArrayList<>();

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public void insertItems(List<Entity> entities) {
        int start = this.entities.size();
        this.entities.addAll(entities);
        // Notifies only the appended range: with 3 items and 2 added, start is 3 and the count is
        // 5 - 3 = 2.
        notifyItemRangeInserted(start, this.entities.size() - start);
    }

    /**
     * 插入
     *
     * @param entities
     * @param notify   true=notifyItemRangeInserted false=notifyDataSetChanged
     */
    public void insertItems(List<Entity> entities, boolean notify) {
        if (notify) {
            insertItems(entities);
        } else {
            this.entities.addAll(entities);
            notifyDataSetChanged();
        }
    }

    /**
     * 替换数据源
     */
    public void setItems(List<Entity> entities, boolean rangeChanged) {
        // Keeps the caller's list object itself, so later changes made through that list reach the
        // adapter without any notify call.
        this.entities = entities;
        if (rangeChanged) {
            notifyItemRangeChanged(0, entities.size());
        } else {
            notifyDataSetChanged();
        }
    }


    public void insertItem(Entity e) {
        entities.add(e);
        notifyItemInserted(entities.size() - 1);
    }

    public void setItemChanged(Entity e, int position) {
        // Removing and then inserting at the same index keeps every other item's position, so only
        // that one row is reported as changed.
        entities.remove(position);
        entities.add(position, e);
        notifyItemChanged(position);
    }


    /**
     * 批量删除
     */
    public void removeItems(Map<Integer, Entity> entities) {
        // Removes by equality against the map's values and ignores its keys; removeAll drops every
        // equal entry, so the rows can be scattered and the whole set is refreshed.
        this.entities.removeAll(entities.values());
        afterRemoveItem();
        notifyDataSetChanged();
    }

    /**
     * 删除后回调，子类可覆写以做清理
     */
    protected void afterRemoveItem() {
    }

    /**
     * 删除
     */
    public void removeItem(int position) {
        entities.remove(position);
        afterRemoveItem();
        notifyItemRemoved(position);
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public List<Entity> getItems() {
        return entities;
    }

    public Entity getItem(int position) {
        return entities.get(position);
    }

    @Override
    public final void onBindViewHolder(VH holder, final int position) {
        onBindViewHolder(holder, entities.get(position), position);
    }

    /**
     * 请只在此进行如下事件处理
     * <p/>
     * 1.设置View的基本属性（Alpha、Text等）和渲染属性（ScaleType等）
     * <p/>
     * 2.整个View的LayoutParam或者ViewPager的Spanned属性则不要在此方法中处理（放在Adapter单独的方法中处理）
     *
     * @param holder
     * @param entity
     * @param position
     */
    public abstract void onBindViewHolder(VH holder, Entity entity, int position);

}
