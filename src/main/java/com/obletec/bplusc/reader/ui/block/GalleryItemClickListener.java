/*
 * Opens the book abstract screen for a tapped author-recommendation item. A tap launches it only
 * when it lands on the item that is already selected, or when the gallery holds fewer than three
 * items. The activity receives the item's content id and the outer block's special area, page and
 * block ids.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final AuthorRecommendBlock mOuter;
	final Gallery mGallery;
	GalleryItemClickListener(AuthorRecommendBlock aOuter, Gallery gallery) {
		mOuter = aOuter;
		mGallery = gallery;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// With three or more items, a tap on any item other than the selected one does nothing
			// here.
			if (mGallery.getSelectedItemPosition() == position || mGallery.getCount() < 3) {
				String contentId = mOuter.adapter.getItemAt(position).contentId;
				Logger.log("AuthorRecommendBlock", "Content id: " + contentId);
				
				Intent intent = new Intent(mOuter.context, PhysicalBookAbstract.class);
				intent.putExtra("SpecialArea_ID",
						mOuter.specialAreaId);
				intent.putExtra("CONTENT_ID_TAG", contentId);
				intent.putExtra("PAGE_ID_TAG", mOuter.pageId);
				intent.putExtra("BLOCK_ID_TAG", mOuter.blockId);
				mOuter.context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
