/*
 * Shows a horizontal row of icon tabs whose set depends on a catalog type, and records for each
 * tab either a catalog id or a page URL that callers read back by tag. setCatalog drives
 * everything: it stores the type, initTabs fills three parallel lists (normal icon, selected icon,
 * tag) and resolves each tab's target, then buildTabViews inflates one image view per tag and
 * marks the selected one. For catalog types, targets are resolved from catalog rows loaded through
 * DatabaseHelper under a parent id and matched by name text. The fixed account tabs get set URLs
 * instead. Index i in every list refers to the same tab, so the lists must always be filled
 * together and in the same order.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obletec.bplusc.database.DatabaseHelper;
import com.obletec.bplusc.util.StringUtils;
import com.norsavio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BottomNavigationView extends LinearLayout
  implements SelectedTabProvider
{
  /**
   * Parent id passed to queryCatalogs when resolving tab targets; initTabs sets it to null for the
   * fixed account tab set, which switches target resolution to putFixedTabUrl.
   */
  private String catalogId;
  private String catalogName;
  private String catalogType;
  private View.OnClickListener clickListener;
  private Context context;
  private LayoutInflater inflater;
  ChannelListener listener;
  /**
   * defaultIcons, selectedIcons, tabTags and tabViews are parallel: entry i of each belongs to the
   * same tab, and setSelectedTab reads them by one shared index.
   */
  private ArrayList<Integer> defaultIcons;
  private ArrayList<Integer> selectedIcons;
  String selectedTag;
  private ArrayList<String> tabTags;
  private ArrayList<ImageView> tabViews;
  /**
   * Both maps are keyed by tab tag; a tag may have an entry in one map, in both (magazine brand
   * and column), or in neither, in which case the getters return null.
   */
  private HashMap<String, String> tagCatalogIds;
  private HashMap<String, String> tagUrls;

  public BottomNavigationView(Context context)
  {
    // Both constructors build identical empty state; the context is kept for the inflater and for
    // DatabaseHelper lookups.
    super(context);
    this.defaultIcons = new ArrayList();
    this.selectedIcons = new ArrayList();
    this.tabTags = new ArrayList();
    this.tabViews = new ArrayList();
    this.tagCatalogIds = new HashMap();
    this.tagUrls = new HashMap();
    // One listener instance is shared by every tab view.
    this.clickListener = new TabClickListener(this);
    this.context = context;
  }

  public BottomNavigationView(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
    this.defaultIcons = new ArrayList();
    this.selectedIcons = new ArrayList();
    this.tabTags = new ArrayList();
    this.tabViews = new ArrayList();
    this.tagCatalogIds = new HashMap();
    this.tagUrls = new HashMap();
    this.clickListener = new TabClickListener(this);
    this.context = context;
  }

  // Returns the first item whose name contains the given text, or null.
  private CatalogItem findCatalogItem(ArrayList<CatalogItem> items, String name)
  {
    // A null list yields null, and so does a list where no name contains the text.
    if (items != null)
    {
      Iterator<CatalogItem> iterator = items.iterator();
      while (iterator.hasNext())
      {
        CatalogItem item = iterator.next();
        // Substring match, so the first row in cursor order whose name merely contains the text
        // wins, e.g. searching for a name also picks a longer name that includes it.
        if (item.name.contains(name))
          return item;
      }
    }
    return null;
  }

  private void buildTabViews()
  {
    // Rebuilding from scratch keeps tabViews aligned with tabTags after a new setCatalog call.
    this.tabViews.clear();
    removeAllViews();
    // 0 is LinearLayout.HORIZONTAL, so the tabs sit side by side.
    setOrientation(0);
    this.inflater = ((LayoutInflater)this.context.getSystemService("layout_inflater"));
    for (int i = 0; i < this.tabTags.size(); i++)
    {
      View itemView = this.inflater.inflate(R.layout.bottom_navigation_item, null);
      // Width and height MATCH_PARENT (-1) with weight 1 give every tab an equal share of the row,
      // e.g. five tabs each take a fifth.
      itemView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0F));
      ImageView imageView = (ImageView)itemView.findViewById(R.id.bottom_navigation_item_imageview);
      // The tab tag is the only thing that tells apart the views handed to the shared click
      // listener.
      imageView.setTag(this.tabTags.get(i));
      imageView.setOnClickListener(this.clickListener);
      this.tabViews.add(imageView);
      addView(itemView);
    }
    // Must run after the loop, because setSelectedTab indexes tabViews for every tag.
    setSelectedTab(this.selectedTag);
  }

  private void initTabs()
  {
    // Clearing all five collections first keeps the parallel lists aligned and drops targets from
    // a previous catalog type.
    this.defaultIcons.clear();
    this.selectedIcons.clear();
    this.tabTags.clear();
    this.tagCatalogIds.clear();
    this.tagUrls.clear();
    // The type string is parsed with -1 as fallback, so "-1" or any value the parser rejects
    // selects the fixed account tab set; a parsed value with no case leaves every list empty.
    switch (StringUtils.parseInt(this.catalogType, -1))
    {
    case -1:
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_info_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_order_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_collection_default));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_info_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_order_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_collection_selected));
      this.tabTags.add("TAB_TAG_INFO");
      this.tabTags.add("TAB_TAG_ORDER");
      this.tabTags.add("TAB_TAG_COLLECTION");
      // A null catalogId routes this tab set to putFixedTabUrl below instead of a database lookup.
      this.catalogId = null;
      break;
    case 1:
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_recommend_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_month_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_rank_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_free_default));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_recommend_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_month_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_rank_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_free_selected));
      this.tabTags.add("TAB_TAG_RECOMMEND");
      this.tabTags.add("TAB_TAG_MONTH");
      this.tabTags.add("TAB_TAG_CLASSIFICATION");
      this.tabTags.add("TAB_TAG_RANK");
      this.tabTags.add("TAB_TAG_FREE");
      // Every catalog type except 47 loads its catalog rows under parent id "48"; catalogName is
      // later used to pick a child row by name.
      this.catalogId = "48";
      this.catalogName = getResources().getString(R.string.catalog_name_book);
      break;
    case 2:
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_recommend_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_month_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_rank_default));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_recommend_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_month_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_rank_selected));
      this.tabTags.add("TAB_TAG_RECOMMEND");
      this.tabTags.add("TAB_TAG_MONTH");
      this.tabTags.add("TAB_TAG_CLASSIFICATION");
      this.tabTags.add("TAB_TAG_RANK");
      this.catalogId = "48";
      this.catalogName = getResources().getString(R.string.catalog_name_comic);
      break;
    case 3:
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_focus_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_brand_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_column_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_rank_default));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_focus_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_brand_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_column_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_rank_selected));
      this.tabTags.add("TAB_TAG_MAGAZINE_FOCUS");
      this.tabTags.add("TAB_TAG_MAGAZINE_BRAND");
      this.tabTags.add("TAB_TAG_MAGAZINE_COLUMN");
      this.tabTags.add("TAB_TAG_CLASSIFICATION");
      this.tabTags.add("TAB_TAG_RANK");
      this.catalogId = "48";
      this.catalogName = getResources().getString(R.string.catalog_name_magazine);
      break;
    case 5:
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_recommend_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_month_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_free_default));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_recommend_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_month_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_free_selected));
      this.tabTags.add("TAB_TAG_RECOMMEND");
      this.tabTags.add("TAB_TAG_MONTH");
      this.tabTags.add("TAB_TAG_CLASSIFICATION");
      this.tabTags.add("TAB_TAG_FREE");
      this.catalogId = "48";
      this.catalogName = getResources().getString(R.string.catalog_name_listen);
      break;
    case 6:
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_focus_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_subscription_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_topic_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_image_default));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_focus_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_subscription_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_topic_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_image_selected));
      // These tags match no branch in setTabTarget, so this set gets no stored id or URL.
      this.tabTags.add("pub_foci_catalog_id");
      this.tabTags.add("pub_subscription_catalog_id");
      this.tabTags.add("pub_topic_catalog_id");
      this.tabTags.add("pub_picture_catalog_id");
      this.catalogId = "48";
      this.catalogName = getResources().getString(R.string.catalog_name_listen);
      break;
    case 7:
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_recommend_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_month_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_rank_default));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_recommend_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_month_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_rank_selected));
      this.tabTags.add("TAB_TAG_RECOMMEND");
      this.tabTags.add("TAB_TAG_MONTH");
      this.tabTags.add("TAB_TAG_CLASSIFICATION");
      this.tabTags.add("TAB_TAG_RANK");
      this.catalogId = "48";
      this.catalogName = getResources().getString(R.string.catalog_name_image);
      break;
    case 47:
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_recommend_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_rank_default));
      this.defaultIcons.add(Integer.valueOf(R.drawable.bottom_navigation_shoppingcart_default));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_recommend_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_classification_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_rank_selected));
      this.selectedIcons.add(Integer.valueOf(R.drawable.bottom_navigation_shoppingcart_selected));
      this.tabTags.add("TAB_TAG_RECOMMEND");
      this.tabTags.add("TAB_TAG_CLASSIFICATION");
      this.tabTags.add("TAB_TAG_RANK");
      this.tabTags.add("TAB_TAG_SHOPPINGCART");
      // Type 47 is the only case whose parent id differs, and setTabTarget stores catalog ids
      // instead of URLs for several of its tabs.
      this.catalogId = "47";
      this.catalogName = getResources().getString(R.string.catalog_name_physical);
      break;
    default:
      break;
    }
    // Catalog rows are loaded once here and reused for every tag; setTabTarget may load further
    // child rows itself.
    if (this.catalogId != null)
    {
      ArrayList<CatalogItem> items = loadCatalogItems(this.catalogId);
      for (int i = 0; i < this.tabTags.size(); i++)
        setTabTarget(items, (String)this.tabTags.get(i));
    }
    else
    {
      for (int i = 0; i < this.tabTags.size(); i++)
        putFixedTabUrl((String)this.tabTags.get(i));
    }
  }

  private ArrayList<CatalogItem> loadCatalogItems(String parentId)
  {
    ArrayList items = new ArrayList();
    // Each cursor row becomes one CatalogItem; a null cursor yields an empty list, so callers
    // never receive null.
    Cursor cursor = DatabaseHelper.getInstance(this.context).queryCatalogs(parentId);
    if (cursor != null)
    {
      // The row loop runs exactly getCount() times, advancing after each read; with zero rows it
      // does not run and the cursor is still closed.
      cursor.moveToFirst();
      for (int i = 0; i < cursor.getCount(); i++)
      {
        CatalogItem item = new CatalogItem(this);
        item.id = cursor.getString(cursor.getColumnIndex("id"));
        item.name = cursor.getString(cursor.getColumnIndex("name"));
        item.hasChild = cursor.getInt(cursor.getColumnIndex("has_child"));
        item.url = cursor.getString(cursor.getColumnIndex("url"));
        items.add(item);
        cursor.moveToNext();
      }
      cursor.close();
    }
    return items;
  }

  private void putFixedTabUrl(String tag)
  {
    // Only these four tags get a URL; any other tag leaves tagUrls unchanged.
    if (tag.equals("TAB_TAG_INFO"))
      this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/wdzl.jsp?vt=3&ftl_loginType=");
    else if (tag.equals("TAB_TAG_ORDER"))
      this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/mybuy.jsp?vt=3");
    else if (tag.equals("TAB_TAG_RESERVE"))
      this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/mybooking.jsp?vt=3");
    else if (tag.equals("TAB_TAG_COLLECTION"))
      this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/wdsc.jsp?vt=3");
  }

  // Stores the catalog id or page URL a tab opens, depending on the catalog type.
  private void setTabTarget(ArrayList<CatalogItem> items, String tag)
  {
    // Three tags share one branch: the recommend tab, or the first tab of types 3 and 6. Type 47
    // stores its own parent id "47" as the catalog id, other known types get a URL, and any other
    // type stores nothing.
    if ((tag.equals("TAB_TAG_RECOMMEND")) || (tag.equals("TAB_TAG_MAGAZINE_FOCUS")) || (tag.equals("pub_foci_catalog_id")))
    {
      if (this.catalogType.equals("47"))
        this.tagCatalogIds.put(tag, this.catalogId);
      else if (this.catalogType.equals("1"))
        this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/zonghesy.jsp?vt=3");
      else if (this.catalogType.equals("2"))
        this.tagUrls.put(tag, "http://wap.bookstore.example/cbc/p/cartoon.jsp?vt=3");
      else if (this.catalogType.equals("3"))
        this.tagUrls.put(tag, "http://wap.bookstore.example/mbc/p/zzsy.jsp?vt=3");
      else if (this.catalogType.equals("5"))
        this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/tsSpecial.jsp?vt=3");
      else if (this.catalogType.equals("7"))
        this.tagUrls.put(tag, "http://wap.bookstore.example/cbc/p/photo_pic.jsp?vt=3");
    }
    else if (tag.equals("TAB_TAG_CLASSIFICATION"))
    {
      // Classification is matched by resource name text among the rows under catalogId; if none
      // matches, the tab gets no target at all.
      CatalogItem classificationItem = findCatalogItem(items, getResources().getString(R.string.catalog_name_classification));
      if (classificationItem != null)
      {
        // For non-47 types with children, the search goes one level deeper for a child whose name
        // contains catalogName. Type 47 skips this and keeps the top-level row's id, e.g. type 47
        // stores the id of the row under "47" whose name contains the classification text.
        if ((!this.catalogType.equals("47")) && (classificationItem.hasChild == 1))
        {
          ArrayList<CatalogItem> children = loadCatalogItems(classificationItem.id);
          if (children != null)
            classificationItem = findCatalogItem(children, this.catalogName);
        }
        if (this.catalogType.equals("47"))
          this.tagCatalogIds.put(tag, classificationItem.id);
        else if (this.catalogType.equals("1"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/tsfl.jsp?vt=3");
        else if (this.catalogType.equals("2"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/cbc/p/category.jsp?vt=3");
        else if (this.catalogType.equals("3"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/mbc/p/zzfl.jsp?vt=3");
        else if (this.catalogType.equals("5"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/category_ts.jsp?vt=3");
        else if (this.catalogType.equals("7"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/cbc/p/category_tp.jsp?vt=3");
      }
    }
    else if (tag.equals("TAB_TAG_MONTH"))
    {
      // The tab only gets a URL when a row whose name contains the month text exists under the
      // catalog; the URL itself depends only on the type.
      CatalogItem monthItem = findCatalogItem(items, getResources().getString(R.string.catalog_name_month));
      if (monthItem != null)
      {
        if (monthItem.hasChild == 1)
        {
          ArrayList<CatalogItem> children = loadCatalogItems(monthItem.id);
          if (children != null)
            findCatalogItem(children, this.catalogName);
        }
        if (this.catalogType.equals("1"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/baoyue_index.jsp?vt=3");
        else if (this.catalogType.equals("2"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/cbc/p/mon_pay_index.jsp?vt=3");
        else if (this.catalogType.equals("5"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/baoyue_ts.jsp?vt=3");
        else if (this.catalogType.equals("7"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/cbc/p/baoyue_pic.jsp?vt=3");
      }
    }
    else if (tag.equals("TAB_TAG_FREE"))
    {
      // As with month, a matching row is required, and only types 1 and 5 get a URL.
      CatalogItem freeItem = findCatalogItem(items, getResources().getString(R.string.catalog_name_free));
      if (freeItem != null)
      {
        if (freeItem.hasChild == 1)
        {
          ArrayList<CatalogItem> children = loadCatalogItems(freeItem.id);
          if (children != null)
            findCatalogItem(children, this.catalogName);
        }
        if (this.catalogType.equals("1"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/tejia.jsp?vt=3");
        else if (this.catalogType.equals("5"))
          this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/tjPage.jsp?vt=3");
      }
    }
    else if (tag.equals("TAB_TAG_MAGAZINE_BRAND"))
    {
      // Brand and column tabs occur only for type 3 and store both the matched row's id and a
      // fixed URL; with no matching row neither map gets an entry.
      CatalogItem brandItem = findCatalogItem(items, getResources().getString(R.string.catalog_name_brand));
      if (brandItem != null)
      {
        this.tagCatalogIds.put(tag, brandItem.id);
        this.tagUrls.put(tag, "http://wap.bookstore.example/mbc/p/test_ppsy.jsp?vt=3");
      }
    }
    else if (tag.equals("TAB_TAG_MAGAZINE_COLUMN"))
    {
      CatalogItem columnItem = findCatalogItem(items, getResources().getString(R.string.catalog_name_column));
      if (columnItem != null)
      {
        this.tagCatalogIds.put(tag, columnItem.id);
        this.tagUrls.put(tag, "http://wap.bookstore.example/mbc/p/mazzl_rw.jsp?vt=3");
      }
    }
    else if ((tag.equals("TAB_TAG_RANK")) && (!this.catalogType.equals("47")))
    {
      if (this.catalogType.equals("1"))
        this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/sort.jsp?vt=3");
      else if (this.catalogType.equals("2"))
        this.tagUrls.put(tag, "http://wap.bookstore.example/cbc/p/cartoonRank.jsp?vt=3");
      else if (this.catalogType.equals("3"))
        this.tagUrls.put(tag, "http://wap.bookstore.example/mbc/p/phym.jsp?vt=3");
      else if (this.catalogType.equals("5"))
        this.tagUrls.put(tag, "http://wap.bookstore.example/rbc/p/paihang.jsp?vt=3");
      else if (this.catalogType.equals("7"))
        this.tagUrls.put(tag, "http://wap.bookstore.example/cbc/p/tp_ph.jsp?vt=3");
    }
  }

  /**
   * Leaves tagUrls, selectedTag and the views already added to the layout untouched. With tabTags
   * empty afterwards, setSelectedTab loops zero times.
   */
  public void clearAll()
  {
    this.defaultIcons.clear();
    this.selectedIcons.clear();
    this.tabTags.clear();
    this.tabViews.clear();
    this.tagCatalogIds.clear();
  }

  public String getCatalogId(String tag)
  {
    // Null for any tag without a stored catalog id, including tags of the fixed tab set.
    return (String)this.tagCatalogIds.get(tag);
  }

  @Override
  public String getSelectedTag()
  {
    return this.selectedTag;
  }

  public String getTabUrl(String tag)
  {
    // Null for any tag without a stored URL.
    return (String)this.tagUrls.get(tag);
  }

  public void setCatalog(String catalogType, String selectedTag)
  {
    // Order matters: initTabs reads catalogType, the default selection reads the tags initTabs
    // just filled, and buildTabViews needs both. For example, setCatalog("2", null) yields four
    // tabs with "TAB_TAG_RECOMMEND" selected.
    this.catalogType = catalogType;
    initTabs();
    // With a null selectedTag the first tab is chosen; if the type produced no tabs, get(0) throws
    // IndexOutOfBoundsException.
    this.selectedTag = (selectedTag == null ? (String)this.tabTags.get(0) : selectedTag);
    buildTabViews();
  }

  public void setListener(ChannelListener listener)
  {
    this.listener = listener;
  }

  final void setSelectedTab(String tag)
  {
    // Assumes tabViews holds one view per tag, which buildTabViews guarantees after setCatalog.
    for (int i = 0; i < this.tabTags.size(); i++)
    {
      ImageView imageView = (ImageView)this.tabViews.get(i);
      // Case-insensitive match; a null tag or a tag not in the list leaves every tab showing its
      // default icon.
      if (((String)this.tabTags.get(i)).equalsIgnoreCase(tag))
      {
        imageView.setImageResource(((Integer)this.selectedIcons.get(i)).intValue());
      }
      else
      {
        imageView.setImageResource(((Integer)this.defaultIcons.get(i)).intValue());
        // Only unselected tabs have their background removed, so a selected tab keeps whatever
        // background it already had.
        imageView.setBackgroundDrawable(null);
      }
    }
  }
}
