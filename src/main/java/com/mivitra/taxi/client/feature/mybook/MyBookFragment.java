/*
 * Shows one tab's page of bookings in a list, filled from the local store or the network, with
 * paging on scroll and pull-to-refresh. The tab's index arrives in the arguments as bookingType
 * and is compared to selectedPosition, so only the visible tab loads; index 1 asks for upcoming
 * bookings. loadBooks reads a page at offset from the store or, if the store returns null, sends a
 * request whose ListBookResponse or ErrorNetwork arrives through the event bus. Pages pass through
 * addBooks, which clears the loading flag; errors roll the offset back.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.SqlPersistentStore;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.model.response.ErrorNetwork;
import com.mivitra.taxi.client.core.model.response.ListBookResponse;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyBookFragment extends PsgFragment implements AbsListView.OnScrollListener {

	public static final String BOOK = "book";
	public static final String FROM = "from";

	/**
	 * Page size; paging continues only while the held count equals offset plus this value.
	 */
	public final int pageSize = 20;

	@BindView(R.id.lvMyBook)
	public ListView mListViewBook;
	@BindView(R.id.swipe_refresh_list)
	public SwipeRefreshLayout swipe_refresh_list;
	@BindView(R.id.tvEmpty)
	public View tvEmpty;

	/**
	 * Guards list and adapter updates in addBooks and updateBook.
	 */
	public final Object lock = new Object();
	public int bookingType;
	public int selectedPosition;
	/**
	 * Offset of the last requested page; loading is true while a scroll-triggered page is in
	 * flight.
	 */
	public int offset = 0;
	public boolean loading;

    public List<Book> books;
    public MyBookAdapter adapter;

    public MyBookFragment() {
        books = new ArrayList<>();
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible, no page is pending and the last page came back full.
		// With offset 0 and 20 books held, 20 equals 0 plus 20, so offset becomes 20 and the next
		// page loads; with 15 books no further page is asked for.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loading && books.size() == (offset + pageSize)) {
			offset += pageSize;
			loading = true;
			loadBooks(bookingType);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.mybook_fragment;
	}

    /**
     * A load starts only when this page's tab is the one selected and nothing is held yet.
     */
    public void setSelectedPosition(int selectedPosition) {
    	this.selectedPosition = selectedPosition;
    	if (books.isEmpty() && selectedPosition == bookingType) {
		    this.adapter.clear();
		    this.adapter.notifyDataSetChanged();

	    	loadBooks(selectedPosition);
    	}
    }

	private void setupListView() {
		this.adapter = new MyBookAdapter(getActivity());
		mListViewBook.setOnScrollListener(this);
		mListViewBook.setOnItemClickListener((parent, view, position, id) -> OnItemClick(position));
		mListViewBook.setAdapter(this.adapter);
		this.adapter.notifyDataSetChanged();
	}

	@Subscribe
	public void onErrorNetwork(ErrorNetwork errorNetwork) {
		swipe_refresh_list.setRefreshing(false);
		// Only a scroll-triggered page advanced the offset, so only then is it stepped back,
		// letting the next scroll retry the same page.
		if (loading) {
			offset -= pageSize;
		}
		loading = false;
	}

	@Subscribe
	public void onListBookResponse(final ListBookResponse response) {
		swipe_refresh_list.setRefreshing(false);
		// A response for another tab is dropped, and any page advance made for it is undone.
		if (selectedPosition == bookingType) {
			addBooks(response.getBooks());
		} else if (loading) {
			offset -= pageSize;
			loading = false;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter must exist before loadBooks, since loaded books go straight into it.
		setupListView();
		bookingType = getArguments().getInt("MyBookFragment");
		selectedPosition = getArguments().getInt("mSelectedPosition");
		if (bookingType == selectedPosition) {
			loadBooks(bookingType);
		}
		swipe_refresh_list.setOnRefreshListener(() -> {
			if(adapter != null) {
				adapter.clear();
			}
			if (books != null) {
				books.clear();
			}
			swipe_refresh_list.setColorSchemeResources(R.color.red,
				R.color.green,
				R.color.yellow);
			// A refresh starts over from the first page and goes to the network, skipping the
			// local store.
			offset = 0;
			requestBooks(pageSize, offset, isUpcoming(bookingType));
		});
		setupAds();
	}

	private void loadBooks(int bookingType) {
		List<Book> list = SqlPersistentStore.getInstance(getActivity()).getListBooking(offset, pageSize, isUpcoming(bookingType));
		if (list != null) {
			addBooks(list);
		} else {
			requestBooks(pageSize, offset, isUpcoming(bookingType));
		}
	}

	private void OnItemClick(int position) {
		Book book = adapter.getItem(position);
		if (book != null) {
			FragmentActivity activity = getActivity();
			Intent intent = new Intent(activity, MyBookDetailActivity.class);
			intent.putExtra(BOOK, book.getBookId());
			// Request code 102 is what the hosting activity receives back with the detail screen's
			// result.
			activity.startActivityForResult(intent, 102);
		}
	}

	public synchronized void updateBook(Book mBook) {
		synchronized (lock) {
			adapter.updateBook(mBook);
			adapter.notifyDataSetChanged();
		}
	}

	private synchronized void addBooks(List<Book> books) {
		synchronized (lock) {
			showBooks(books);
		}
	}

	private void showBooks(List<Book> books) {
		// An empty list takes a copy of the first page and reattaches the adapter; otherwise the
		// page is appended to both the held list and the adapter.
		if (this.books.isEmpty()) {
			this.books = new ArrayList<>(books);
			adapter.addAll(this.books);
			mListViewBook.setAdapter(adapter);
		} else {
			this.books.addAll(books);
			adapter.addAll(books);
		}
		this.adapter.notifyDataSetChanged();
		// The empty view shows only when no books are held after the update.
		tvEmpty.setVisibility(this.books.isEmpty() ? View.VISIBLE : View.GONE);
		loading = false;
	}

	private void requestBooks(int pageSize, int offset, boolean isUpcoming) {
		try {
			JSONObject json = ServiceUtils.getJSONGetListBook(pageSize, offset, isUpcoming);
			sendRequest(new RequestEvent(json, "gListBooking"));
		} catch (NullPointerException ex) {
			Log.e("getListBook", "NullPointerException : " + ex.getMessage());
		}
	}

	private void handleResponse(Object response) {
		try {
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(Book.class, new Book.BookingTypeAdapter())
					.create();
			Type listType = new TypeToken<List<Book>>() {}.getType();
			List<Book> list = gson.fromJson(response.toString(), listType);
			SqlPersistentStore.getInstance(getActivity()).addListBooking(list);
			addBooks(list);
		} catch (NullPointerException ex) {
			Log.e("getListBook", "NullPointerException : " + ex.getMessage());
		}
	}

	private boolean isUpcoming(int position) {
		return position == 1;
	}
}
