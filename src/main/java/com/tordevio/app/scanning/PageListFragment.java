/*
 * Lists the pages of one Document, each row a scaled preview image loaded off the main thread,
 * with an optional header row showing the load number. The document comes from the fragment
 * arguments and is reloaded through refind on each resume. Each change (delete, move up, move
 * down) re-sorts the adapter by page number and reports the page count, validity and document to
 * the hosting activity through OnFragmentInteractionListener. Header rows shift list positions, so
 * list positions are reduced by the header count before indexing pages. Views showing loaded
 * previews are tracked so their bitmaps can be recycled when the view goes away or a page is
 * added.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.DocumentType;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.scanning.CropImageView;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class PageListFragment extends InjectingListFragment {

    private static final String LOG_TAG = PageListFragment.class.getCanonicalName();

    protected static final String ARG_DOCUMENT = "ARG_DOCUMENT";

    @Inject
    protected IConfig mConfig;
    @Inject
    protected SessionManager mSessionManager;
    /**
     * Number of header rows above the pages, 0 or 1, so list position p holds page index p minus
     * this count.
     */
    protected int mHeaderCount = 0;

    /**
     * Set from the arguments in onCreate and replaced with the result of refind on every refresh.
     */
    protected Document mDocument;

    protected Button mAddButton;

    /**
     * The hosting activity, set in onAttach and cleared in onDetach; all callbacks go through it.
     */
    protected OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PageListFragment
     */
    public static PageListFragment newInstance(Document doc) {
        PageListFragment fragment = new PageListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DOCUMENT, doc);
        fragment.setArguments(args);
        return fragment;
    }

    public PageListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDocument = getArguments().getParcelable(ARG_DOCUMENT);
            // The unparcelled document is injected with the application's graph before any other
            // call uses it.
            mDocument.inject((InjectingApplication) getActivity().getApplication());
        }
        // Created here, so recycleBitmaps can only run after onCreate.
        mImageViews = new ArrayList<ImageView>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_page_list, container, false);
        mAddButton = (Button) rootView.findViewById(R.id.button_add_page);
        mAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Loaded preview bitmaps are recycled before the listener moves on to adding a
                // page.
                recycleBitmaps();
                Analytics.logEvent(Analytics.ScanFlowEvent.SCAN_FLOW_PAGE_LIST_ADD);
                mListener.onAddPageClick();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState);
        // Reset because this runs again whenever the view is rebuilt, and a fresh list view starts
        // without a header.
        mHeaderCount = 0;
        // A header is added only for a load number that is non-empty after trimming; a value of "
        // " gives no header, and mHeaderCount stays 0.
        if ((mDocument.getLoadNumber() != null) && (mDocument.getLoadNumber().trim().length() > 0)) {
            View header = getLayoutInflater(savedInstanceState).inflate(R.layout.header_page_list, null);
            TextView loadNumber = (TextView) header.findViewById(R.id.load_number);
            loadNumber.setText(mDocument.getLoadNumber());
            header.setClickable(false);
            // The header goes in here, before refresh sets the adapter in onResume.
            getListView().addHeaderView(header);
            mHeaderCount++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the adapter from a freshly loaded document, so changes made while
        // the fragment was away show up.
        refresh();
        registerForContextMenu(getListView());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener, or attaching fails with a ClassCastException
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Preview bitmaps are freed along with the rows that showed them.
        recycleBitmaps();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks on the header row are ignored; with one header, position 3 opens page index 2.
        if (position >= mHeaderCount) {
            super.onListItemClick(l, v, position, id);
            mListener.onPreviewPageClick(mDocument.getPages().get(position - mHeaderCount));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo ctxInfo) {
        // A menu is built only for long presses on this list, and not for the header row.
        if (v.getId()==getListView().getId()) {
            AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)ctxInfo;
            if (info.position >= mHeaderCount) {
                DocumentPage page = getPageForPosition(info.position);
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.context_page_list, menu);
                // Move up is disabled for page 1 and move down for the last page; with 4 pages,
                // page 4 can only move up. A null page number leaves both enabled and sets no
                // title.
                Integer pageNumber = page.getPageNumber();
                if (pageNumber != null) {
                    menu.setHeaderTitle("Page " + pageNumber.toString());
                    menu.findItem(R.id.movePageUpMenuItem).setEnabled(pageNumber > 1);
                    menu.findItem(R.id.movePageDownMenuItem).setEnabled(pageNumber < mDocument.getPages().size());
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu position counts header rows, which getPageForPosition removes.
        DocumentPage page = getPageForPosition(contextMenuInfo.position);
        if (item.getItemId() == R.id.previewPageMenuItem) {
            mListener.onPreviewPageClick(page);
        }
        else if (item.getItemId() == R.id.deletePageMenuItem) {
            mDocument.removePage(page);
            // After a delete, the adapter is rebuilt from the document and the list scrolls to its
            // last row.
            refresh();
        }
        else if (item.getItemId() == R.id.movePageUpMenuItem) {
            // The list is re-sorted and scrolled only when movePageUp returns true.
            if (mDocument.movePageUp(page)) {
                // After a move the list is re-sorted and scrolled to the page's list position,
                // its new number minus one plus the header count.
                refreshList(page.getPageNumber() - 1 + mHeaderCount);
            }
        }
        else if (item.getItemId() == R.id.movePageDownMenuItem) {
            if (mDocument.movePageDown(page)) {
                // With one header, a page that moves down to number 3 gives 3 - 1 + 1 = position
                // 3.
                refreshList(page.getPageNumber() - 1 + mHeaderCount);
            }
        }

        // Each branch falls through to the superclass, and its result is returned even when an
        // item was handled here.
        return super.onContextItemSelected(item);
    }


    /**
     * Recycles the bitmap of each image view that received a loaded preview, empties the list,
     * then asks the runtime to collect garbage.
     */
    public void recycleBitmaps() {
        for (ImageView iv: mImageViews) {
            recycleImageViewBitmap(iv);
        }
        mImageViews.clear();
        System.gc();
    }

    protected void refresh() {
        // A null result from refind skips the adapter rebuild.
        mDocument = mDocument.refind();
        if (mDocument != null) {
            // ArrayAdapter keeps and sorts the list it is given, which here is the document's own
            // page list.
            setListAdapter(new PageAdapter(getActivity(), R.layout.list_item_document_page, mDocument.getPages()));
            refreshList();
        }
        // Hide the add button once the page limit of the document types is reached
        Authentication auth = mSessionManager.getAuthentication();
        // getMaxPages sums the limits of all the document's types, and 0 means no limit; limits of
        // 2 and 3 give 5, and the button hides at 5 pages.
        int max = getMaxPages(auth);
        if ((max != 0) && (mDocument.getPages().size() >= max)) {
            mAddButton.setVisibility(View.GONE);
        }
        else {
            mAddButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Image views now showing a loaded preview, added in ImageLoadingTask.onPostExecute and
     * emptied by recycleBitmaps, all on the main thread.
     */
    private ArrayList<ImageView> mImageViews;

    protected void refreshList() {
        ListView lv = getListView();
        // With no target given, the list scrolls to its last row; the count includes header rows.
        refreshList (lv.getCount() - 1);
    }

    protected void refreshList(final int scrollToPosition)
    {
        PageAdapter adapter = (PageAdapter)getListAdapter();
        // Orders rows by ascending page number, so pages numbered 3, 1, 2 show as 1, 2, 3.
        adapter.sort( new Comparator<DocumentPage>()
        {
            public int compare(DocumentPage object1, DocumentPage object2)
            {
                return object1.getPageNumber() - object2.getPageNumber();
            }
        });
        adapter.notifyDataSetChanged();
        // setSelection takes a list position, header rows included.
        getListView().setSelection(scrollToPosition);
        // The activity then learns the page count, whether at least one page exists, and the
        // changed document.
        mListener.onPageCountUpdate(mDocument.getPages().size());

        mListener.onValidation(mDocument.getPages().size() > 0);
        mListener.onDocumentChanged( mDocument );
    }

    /**
     * Adds up maxPages for each of the document's types known to the authentication. Unknown types
     * and types without a limit add nothing, and a missing authentication or an empty type list
     * gives 0.
     */
    private int getMaxPages(Authentication auth)
    {
        int maxPages = 0;

        if (auth != null && auth.getDriveAxleAuthentication() != null) {
            if (mDocument != null && mDocument.getDocTypes() != null
                    && mDocument.getDocTypes().length > 0) {
                for (String type : mDocument.getDocTypes()) {
                    DocumentType dt = auth.getDriveAxleAuthentication()
                            .getDocumentType(type);
                    if (dt != null && dt.getMaxPages() != null) {
                        maxPages += dt.getMaxPages();
                    }
                }
            }
        }

        return maxPages;
    }

    /**
     * Detaches the drawable from the view before recycling its bitmap, so the view never draws a
     * recycled bitmap. Any error is swallowed, including a drawable that is not a BitmapDrawable.
     */
    protected void recycleImageViewBitmap(ImageView v) {
        try {
            BitmapDrawable drawable = (BitmapDrawable)v.getDrawable();
            v.setImageBitmap(null);
            if (drawable != null) {
                Bitmap bmp = drawable.getBitmap();
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        } catch (Throwable e) {
            // Ignore
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        public void onAddPageClick();
        public void onPreviewPageClick(DocumentPage page);

        /**
         * These three are called together from every refreshList.
         */
        public void onPageCountUpdate(int count);
        public void onValidation(boolean isValid);
        public void onDocumentChanged (Document document);
    }

    /**
     * Converts a list position to an adapter index using the list view's own header count; with
     * one header, position 1 is page index 0.
     */
    protected DocumentPage getPageForPosition(int position) {
        int offset = getListView().getHeaderViewsCount();
        return (DocumentPage) getListAdapter().getItem(position - offset);
    }

    /**
     * Rows are built from the fragment's current list adapter, while mPages only keeps the list
     * passed in.
     */
    protected class PageAdapter extends ArrayAdapter<DocumentPage> {

        protected List<DocumentPage> mPages;

        public PageAdapter(Context context, int textViewResourceId,
                List<DocumentPage> objects) {
            super(context, textViewResourceId, objects);
            mPages = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DocumentPage page = (DocumentPage) getListAdapter().getItem(position);
            View v = convertView;

            // A convert view is reused only when it carries the tag set below; any other view is
            // inflated fresh.
            if (v == null || v.getTag() != "LOCAL") {
                LayoutInflater inflater = (LayoutInflater) PageListFragment.this.getActivity()
                          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.list_item_document_page, parent, false);
                v.setTag("LOCAL");
            }

            CropImageView imageView = (CropImageView) v.findViewById(R.id.image_page);
            TextView pageNumberView = (TextView) v.findViewById(R.id.label_page_number);

            imageView.setAdjustViewBounds(true);
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics ();
            display.getMetrics(metrics);

            // The row height is set before loading: the preview rect is scaled to the screen width
            // less a 20 dp margin. With a 1080 px width and density 3 the margin is 60, so a 1020
            // by 1320 rect gives scale 1 and height 1320.
            int margin = (int) (20 * metrics.density);
            try {
                Rect prevRect = page.getImageSet().getPreviewRect();
                float scale = (float)(metrics.widthPixels - margin) / prevRect.right;
                v.setLayoutParams(new AbsListView.LayoutParams (AbsListView.LayoutParams.MATCH_PARENT, (int) (prevRect.bottom * scale)));
            } catch (Exception e) {
                // When the preview rect cannot be read, half the screen height plus the margin is
                // used, e.g. 1920 / 2 + 60 = 1020 px.
                Log.v(mConfig.getTag(), "Using exceptional layout.", e);
                v.setLayoutParams(new AbsListView.LayoutParams (AbsListView.LayoutParams.MATCH_PARENT, (metrics.heightPixels/2) + margin));
            }

            // A black placeholder shows until the real preview arrives.
            Bitmap placeholder = generatePlaceholder();
            imageView.setImageBitmap(placeholder);

            imageView.setCropBounds(page.getCropBounds());
            imageView.setDrawBorder(false);
            imageView.setBackgroundOpacity(0.8f);

            // The position is stored on the image view so the loading task can tell whether the
            // row was reused for another page before its image arrived.
            imageView.setImageId(position);
            pageNumberView.setText(page.getPageNumber().toString());
            // The row stays hidden until onPostExecute sets the bitmap and restores wrap-content
            // height.
            v.setVisibility(View.INVISIBLE);

            (new ImageLoadingTask()).execute(new ImageLoadingParams(v, imageView, page, position));
            return v;
        }

        /**
         * Creates a new 10 by 10 RGB_565 bitmap, filled with opaque black, on every call.
         */
        public Bitmap generatePlaceholder()
        {
            Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
            bmp.eraseColor(0xFF000000);
            return bmp;
        }
    }

    /**
     * Carries the row, its image view, the page and the position at request time from getView to
     * the loading task.
     */
    protected static class ImageLoadingParams {
        public View         parentView;
        public CropImageView imageView;
        public DocumentPage page;
        public int          tag;

        public ImageLoadingParams(View parent, CropImageView iv, DocumentPage p, int t) {
            imageView = iv;
            page = p;
            parentView = parent;
            tag = t;
        }
    }

    /**
     * Loads one preview bitmap in the background and applies it only if the image view still
     * belongs to the requested position.
     */
    protected class ImageLoadingTask extends AsyncTask<ImageLoadingParams, Void, Bitmap> {
        private ImageLoadingParams ilp = null;

        @Override
        protected Bitmap doInBackground(ImageLoadingParams... params) {
            // Only the first parameter is used, and it is kept for onPostExecute.
            ilp = params[0];
            Bitmap bp = null;
            try {
                bp = ilp.page.getImageSet().getPreviewBitmap();
            }
            catch (OutOfMemoryError e) {
                // Running out of memory is logged and yields null, which leaves the row hidden
                // with its placeholder.
                Log.e(mConfig.getTag(), "Out of memory while loading preview bitmap:", e);
            }
            return bp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result == null) return;
            // A row reused since the request has a different image id, so a late result is
            // dropped; a request tagged 2 is ignored once the view holds 7.
            if (ilp.tag != ilp.imageView.getImageId()) return;

            ilp.imageView.setImageBitmap(result);
            ilp.imageView.refreshDrawableState();
            // Registering the view lets recycleBitmaps free this bitmap later.
            mImageViews.add(ilp.imageView);

            // The fixed height set in getView gives way to wrap content once the image is in
            // place.
            ilp.parentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            ilp.parentView.setVisibility(View.VISIBLE);
        }
    }
}
