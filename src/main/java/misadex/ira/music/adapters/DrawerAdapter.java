/*
 * Feeds the navigation drawer's RecyclerView from the ids in Application.menu: a profile header at
 * the top, one row per menu entry and a fixed-height blank spacer at the bottom. Adapter positions
 * and menu list indexes are the same numbers. setActive turns a menu id into a position with
 * indexOf, and onBindViewHolder reads the id back with get(position). Each id from 1 to 15 picks a
 * title and icon; titles come from LocaleController except for 12–15, which are fixed text. The
 * highlighted row is kept in activeIndex and repainted through notifyItemChanged.
 */
package misadex.ira.music.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import misadex.ira.music.Application;
import misadex.ira.music.LocaleController;
import misadex.ira.music.R;
import misadex.ira.music.UI;
import misadex.ira.music.api.VKApi;
import misadex.ira.music.api.VKLists;
import misadex.ira.music.views.DrawerHeaderView;
import misadex.ira.music.views.DrawerItemView;

public class DrawerAdapter extends RecyclerView.Adapter{
    /**
     * Position of the highlighted row; -1 means none, which is also what indexOf returns for an id
     * not in the menu.
     */
    private int activeIndex = -1;

    /**
     * Repaints both the old and the new row so the old one loses its highlight. Example: moving
     * from the id at index 2 to the one at index 4 rebinds positions 2 and 4.
     */
    public void setActive(int id){
        int position = Application.menu.indexOf(id);
        int prev = activeIndex;
        activeIndex = position;
        notifyItemChanged(prev);
        notifyItemChanged(activeIndex);
    }

    // 1 = profile header, 2 = bottom spacer, 0 = menu item
    @Override
    public int getItemViewType(int position) {
        // Example: menu of 5 gives count 6, with 0 as the header, 1–4 as items and 5 as the
        // spacer. With an empty menu, position 0 is checked first and stays the header.
        return position == 0 ? 1:position == getItemCount() - 1 ? 2:0;
    }

    /**
     * viewType comes from getItemViewType: type 1 makes the header, type 2 the spacer, and
     * anything else a menu row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch(viewType){
            case 1:
                DrawerHeaderView header = new DrawerHeaderView(parent.getContext());
                header.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new ProfileHolder(header);
                break;

            case 2:
                FrameLayout bottom = new FrameLayout(parent.getContext());
                // Fixed 62 dp blank height at the end of the list.
                bottom.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, UI.dp(62)));
                holder = new BottomHolder(bottom);
                break;

            default:
                DrawerItemView item = new DrawerItemView(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT));
                holder = new ItemHolder(item);
                break;
        }
        return holder;
    }

    /**
     * Gives the same titles that onBindViewHolder uses for ids 1–15; any other id gives an empty
     * string.
     */
    public String getTitle(int id){
        switch (id){
            case 1: return LocaleController.getInstance().getString("my_music", R.string.my_music);
            case 2: return LocaleController.getInstance().getString("files", R.string.files);
            case 3: return LocaleController.getInstance().getString("news", R.string.news);
            case 4: return LocaleController.getInstance().getString("friends", R.string.friends);
            case 5: return LocaleController.getInstance().getString("groups", R.string.groups);
            case 6: return LocaleController.getInstance().getString("new_music", R.string.new_music);
            case 7: return LocaleController.getInstance().getString("recommendations", R.string.recommendations);
            case 8: return LocaleController.getInstance().getString("popular", R.string.popular);
            case 9: return LocaleController.getInstance().getString("settings", R.string.settings);
            case 10: return LocaleController.getInstance().getString("broadcast", R.string.broadcast);
            case 11: return LocaleController.getInstance().getString("history", R.string.history);
            case 12: return "Сообщения";
            case 13: return "С телефона";
            case 14: return "Помощь";
            case 15: return "Папка с музыкой";
        }
        return "";
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header shows VKApi's current user, and an empty user triggers a profile request
        // through VKLists.
        if(holder instanceof ProfileHolder){
            ProfileHolder profile = (ProfileHolder) holder;
            profile.headerView.setProfile(VKApi.getInstance().user);

            if(VKApi.getInstance().user.isEmpty()) VKLists.getInstance().getMyProfile();
        }
        else if(position != getItemCount() - 1){
            DrawerItemView view = ((ItemHolder) holder).item;
            switch (Application.menu.get(position)){
                case 1:
                    view.setTextAndIcon(LocaleController.getInstance().getString("my_music", R.string.my_music), R.drawable.ic_drawer_music);
                    break;

                case 2:
                    view.setTextAndIcon(LocaleController.getInstance().getString("files", R.string.files), R.drawable.ic_drawer_downloads);
                    break;

                case 3:
                    view.setTextAndIcon(LocaleController.getInstance().getString("news", R.string.news), R.drawable.ic_drawer_feed);
                    break;

                case 4:
                    view.setTextAndIcon(LocaleController.getInstance().getString("friends", R.string.friends), R.drawable.ic_drawer_friends);
                    break;

                case 5:
                    view.setTextAndIcon(LocaleController.getInstance().getString("groups", R.string.groups), R.drawable.ic_drawer_groups);
                    break;

                case 6:
                    view.setTextAndIcon(LocaleController.getInstance().getString("new_music", R.string.new_music), R.drawable.ic_drawer_for_you);
                    break;

                case 7:
                    view.setTextAndIcon(LocaleController.getInstance().getString("recommendations", R.string.recommendations), R.drawable.ic_drawer_recommendations);
                    break;

                case 8:
                    view.setTextAndIcon(LocaleController.getInstance().getString("popular", R.string.popular), R.drawable.ic_drawer_popular);
                    break;

                case 9:
                    view.setTextAndIcon(LocaleController.getInstance().getString("settings", R.string.settings), R.drawable.ic_drawer_settings);
                    break;

                case 10:
                    view.setTextAndIcon(LocaleController.getInstance().getString("broadcast", R.string.broadcast), R.drawable.ic_drawer_broadcast);
                    break;

                case 11:
                    view.setTextAndIcon(LocaleController.getInstance().getString("history", R.string.history), R.drawable.ic_drawer_history);
                    break;
                case 12:
                    view.setTextAndIcon("Сообщения", R.drawable.ic_drawer_dialogs);
                    break;

                case 13:
                    view.setTextAndIcon("С телефона", R.drawable.ic_drawer_phone);
                    break;

                case 14:
                    view.setTextAndIcon("Помощь", R.drawable.ic_drawer_support);
                    break;

                case 15:
                    view.setTextAndIcon("Папка с музыкой", R.drawable.ic_drawer_folder);
                    break;
            }
            // Set on every bind because holders are reused; without it a recycled row could keep
            // another row's highlight.
            view.setItemStatus(position == activeIndex);
        }
    }

    /**
     * Menu size plus one, because the header takes the place of index 0 and the spacer adds one
     * slot at the end.
     */
    @Override
    public int getItemCount() {
        return Application.menu.size() + 1;
    }

    /**
     * Holds the header view cast to DrawerHeaderView. It is built only by onCreateViewHolder for
     * type 1, where the view is a DrawerHeaderView, so the cast holds.
     */
    private class ProfileHolder extends RecyclerView.ViewHolder{
        DrawerHeaderView headerView;

        public ProfileHolder(View itemView) {
            super(itemView);
            headerView = (DrawerHeaderView) itemView;
        }
    }

    /**
     * Holds a menu row cast to DrawerItemView. It is built only in the default branch of
     * onCreateViewHolder, which always passes a DrawerItemView.
     */
    private class ItemHolder extends RecyclerView.ViewHolder{
        DrawerItemView item;

        public ItemHolder(View itemView) {
            super(itemView);
            item = (DrawerItemView) itemView;
        }
    }

    /**
     * The spacer has nothing to bind, so its holder keeps only the view.
     */
    private class BottomHolder extends RecyclerView.ViewHolder{
        public BottomHolder(View itemView) {
            super(itemView);
        }
    }
}
