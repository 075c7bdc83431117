/*
 * Builds a list of the current user's contacts from linked social accounts, with a header that
 * shows how many there are and a follow button on each row. FindFriendView hands a
 * FindFriendFactory to AbsListView, and the factory makes one header generator and one list
 * generator. Both generators share the factory's contacts field. The header's server fetch fills
 * that field, and the list's server step turns it into rows. Once views are generated, an icon
 * downloader is bound to the list adapter and started. Rows then take icons from IconCache once
 * the downloader reports the contact.
 */
package com.velvaza.dibits.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvaza.dibits.R;
import com.velvaza.dibits.cache.IconCache;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.PhotoDownloader;
import com.velvaza.dibits.util.Tools;
import com.velvaza.dibits2.client.api.user.UserContactApi;
import com.velvaza.dibits2.client.api.user.UserRelationApi;
import com.velvaza.dibits2.client.entity.contact.Contact;
import com.velvaza.dibits2.client.entity.contact.Contacts;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

public class FindFriendView extends AbsListView {

    public FindFriendView()
    {
        // The context comes from GlobalVariable, so the activity must be set there before this
        // view is constructed.
        super(GlobalVariable.getActivity(), new FindFriendFactory());
    }
    
    static class FindFriendFactory extends AbsListViewFactory {
        Button addAllfriend;
        
        /**
         * Filled only by getServerHeaderData. It stays null until a fetch succeeds, and
         * setHeaderData and getServerListData both check for that null.
         */
        Contacts contacts;
        
        TextView friendsCnt;
        
        TextView fromDouban;
        
        TextView fromRenren;
        
        TextView fromSina;
        
        TextView fromWoula;
        
        /**
         * Asks for exactly one photo per row, the URL of that row's contact's tiny user.
         */
        PhotoDownloader iconDownloader = new PhotoDownloader() {
            
            @Override
            public PhotoProperty[] getPhotoUrls(int position) {
                Contact contact = (Contact)getListItem(position);
                return new PhotoProperty[]{new PhotoProperty(contact.getTinyUser().getPhotoURL(), false)};
            }
        };
        
        /**
         * Private, so instances come only from inside FindFriendView, whose constructor makes one
         * per view.
         */
        private FindFriendFactory() {}
        
        @Override
        protected IListHeaderGenerator createListHeaderGenerator() {
            return new IListHeaderGenerator() {
                
                @Override
                public void setWidgetListener() {
                    fromWoula.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                    fromSina.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    fromRenren.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    fromDouban.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    addAllfriend.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                
                @Override
                public void setHeaderData() {
                    // With no contacts loaded the count text is not set, so the header keeps the
                    // layout's own text.
                    if (contacts != null) {
                        friendsCnt.setText("你的联系人中已经有" + contacts.getContactNum() + "位在使用我有啦");
                    }
                }
                
                @Override
                public View initView() {
                    // This method assigns every widget field that setWidgetListener and
                    // setHeaderData use, so those methods would hit null fields if they ran before
                    // it.
                    LinearLayout view = (LinearLayout)FindFriendView.getLayoutInflater().inflate(R.layout.findfriends_list_header, null);
                    
                    fromWoula = (TextView) view.findViewById(R.id.search_byname);
                    fromSina = (TextView) view.findViewById(R.id.search_sina);
                    fromRenren = (TextView) view.findViewById(R.id.search_renren);
                    fromDouban = (TextView) view.findViewById(R.id.search_douban);
                    friendsCnt = (TextView) view.findViewById(R.id.contact_user_cnt);
                    
                    addAllfriend = (Button) view.findViewById(R.id.btn_add_all);
                    
                    return view;
                }
                
                @Override
                public void getServerHeaderData() {
                    try {
                        // On DibitsExceptionC the error is only printed and contacts keeps its
                        // previous value, which is null on a first load.
                        contacts = UserContactApi.getContactsFromAllSNS(GlobalVariable.getCurrentUser().getID());
                    } catch (DibitsExceptionC e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public boolean getLocalHeaderData() {
                    // Returns false, so no header data is read from local storage.
                    return false;
                }
            };
        }
        
        @Override
        protected IListGenerator createListGenerator() {
            return new IListGenerator() {
                @Override
                public void setOnListListener() {
                }
                
                @Override
                public void getServerListData() {
                    // Both the network check and a loaded contacts object are needed. If either
                    // fails, the list data is left as it was, for example empty when the header
                    // fetch threw.
                    if (Tools.NetChecker.netAvailable() && contacts != null) {
                        setListData(contacts.getContactList());
                    }
                }
                
                @Override
                public void getLocalListData() {}
                
                @Override
                public View genView(int position, View convertView) {
                    final Contact contact = (Contact)getListItem(position);
                    
                    FriendsItem friendsItem = null;
                    
                    // A new row inflates the item layout and caches its widgets in the view tag. A
                    // recycled row reads them back from the tag instead of searching the layout
                    // again.
                    if (convertView == null) {
                        friendsItem = new FriendsItem();
                        convertView = FindFriendView.getLayoutInflater().inflate(R.layout.findfriends_list_item, null);
                        
                        friendsItem.uIcon = (ImageView) convertView.findViewById(R.id.user_icon);
                        friendsItem.uName = (TextView) convertView.findViewById(R.id.user_name);
                        friendsItem.follow = (Button) convertView.findViewById(R.id.btn_follow);
                        
                        convertView.setTag(friendsItem);
                    } else {
                        friendsItem = (FriendsItem) convertView.getTag();
                    }
                    
                    // The downloader is checked by contact ID but the cache is read by photo URL.
                    // When the check fails the icon is cleared, so a recycled row does not keep
                    // the previous contact's picture.
                    if (iconDownloader.contains(contact.getID())) {
                        friendsItem.uIcon.setImageDrawable(IconCache.getInstance().getIcon(contact.getTinyUser().getPhotoURL()));
                    } else {
                        friendsItem.uIcon.setImageDrawable(null);
                    }
                    
                    friendsItem.uName.setText(contact.getTinyUser().getUserName());
                    
                    // The listener is reset on every bind, so a recycled row always follows the
                    // contact now at this position. The final local contact is what the click
                    // captures.
                    friendsItem.follow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The friend request runs on a new thread to keep the network call off
                            // the UI thread. A failure is only printed, and the row gives no
                            // feedback either way.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        UserRelationApi.addFriend(contact.getID(), GlobalVariable.getCurrentUser().getID(),
                                                GlobalVariable.getCurrentUser().getEmail(), GlobalVariable.getCurrentUser()
                                                        .getPWD());
                                    } catch (DibitsExceptionC e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    });
                    
                    return convertView;
                }
                
                // Holds the three widgets of one row so that recycled rows can skip the
                // findViewById lookups.
                class FriendsItem {
                    ImageView uIcon;
                    
                    TextView uName;
                    
                    Button follow;
                }
            };
        }
        
        @Override
        protected void commitAfterViewGenned() {
            // Binding happens after the views are generated, so the downloader sees the populated
            // adapter before it starts fetching icons.
            iconDownloader.setListAdapter(getListAdapter());
            iconDownloader.startDownLoad();
        }
        
    }
    
    
}
