/*
 * Feeds a dropdown of saved accounts. Each row shows an item's account and game and puts a dot on
 * the row whose account equals the current one. Taps on a row's delete icon reach the callback
 * with that row's account string. The adapter keeps the caller's list, so removeItem changes that
 * same list and redraws. Rows are recycled, and a ViewHolder stored as the view tag caches each
 * row's child views.
 */
package com.welvavan.sdk.login.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.sdk.AccountStorage.AccountItem;
import com.welvavan.sdk.framework.base.HResources;

import java.util.List;

public class PopItemAdapter extends BaseAdapter
{
    /**
     * Holds the four child views, found once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        TextView tv_num;
        TextView tv_game;
        ImageView ic_dot;
        ImageView ic_del;
    }
    
    public interface PopItemCallback
    {
        void OnClick(String account);
    }
    
    private List<AccountItem> mData;
    
    private String                mAccount    = null;
    private LayoutInflater        mInflater;
    
    private PopItemCallback       mCallback   = null;
    
    public PopItemAdapter ( Context context, List<AccountItem> data, String currentAccount, PopItemCallback callback )
    {
        mData = data;
        mInflater = LayoutInflater.from ( context );
        mAccount = currentAccount;
        mCallback = callback;
    }
    
    @Override
    public int getCount ()
    {
        // A null list counts as empty, so the list view never asks getItem for a row.
        return null == mData ? 0 : mData.size ();
    }
    
    @Override
    public Object getItem ( int position )
    {
        return mData.get ( position );
    }
    
    @Override
    public long getItemId ( int position )
    {
        // The position doubles as the id, so ids shift when an item is removed.
        return position;
    }
    
    @Override
    public View getView ( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder = null;
        
        if ( null == convertView )
        {
            int resId = HResources.layout ( "hlx_pop_menuitem" );
            int id_tv_num = HResources.id ( "tv_num" );
            int id_tv_game = HResources.id ( "tv_game" );
            int id_ic_dot = HResources.id ( "ic_dot" );
            int id_ic_del = HResources.id ( "ic_del" );
            
            convertView = mInflater.inflate ( resId, parent, false );
            holder = new ViewHolder ();
            holder.tv_num = (TextView) convertView.findViewById ( id_tv_num );
            holder.tv_game = (TextView) convertView.findViewById ( id_tv_game );
            holder.ic_dot = (ImageView) convertView.findViewById ( id_ic_dot );
            holder.ic_del = (ImageView) convertView.findViewById ( id_ic_del );
            convertView.setTag ( holder );
        }
        else
        {
            holder = (ViewHolder) convertView.getTag ();
        }
        
        AccountItem item = (AccountItem) getItem ( position );
        
        holder.tv_num.setText ( item.account );
        holder.tv_game.setText ( item.game );

        // Every row whose account equals the current one gets the dot, and a null current account
        // marks none. INVISIBLE keeps the dot's space so rows stay aligned.
        if ( null != mAccount && mAccount.equals ( item.account ) )
        {
            holder.ic_dot.setVisibility ( View.VISIBLE );
        }
        else
        {
            holder.ic_dot.setVisibility ( View.INVISIBLE );
        }
        
        // The tag is reset on every bind, so a recycled row reports the account it shows now, not
        // the one it first held.
        holder.ic_del.setTag ( item.account );
        holder.ic_del.setOnClickListener ( delListener );
        
        return convertView;
    }
    
    public void removeItem ( AccountItem item )
    {
        if ( null == mData )
        {
            return;
        }
        
        // List.remove matches with AccountItem.equals and drops only the first match.
        // notifyDataSetChanged then redraws the rows.
        mData.remove ( item );
        notifyDataSetChanged ();
    }
    
    /**
     * One listener is shared by all rows and tells them apart by the account tag. It does nothing
     * without a tag or a callback. It removes nothing itself; the row stays until removeItem is
     * called.
     */
    private OnClickListener delListener = new OnClickListener ()
    {
        
        @Override
        public void onClick ( View v )
        {
            if ( null != v.getTag () && null != mCallback )
            {
                String account = (String) v.getTag ();
                mCallback.OnClick ( account );
            }
        }
    };
}
