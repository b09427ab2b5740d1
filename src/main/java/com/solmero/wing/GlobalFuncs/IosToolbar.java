package com.solmero.wing.GlobalFuncs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

/**
 * The home screen's action bar, laid out the iOS way: a centred title, a "< Previous" button at the
 * start that goes back, a search that filters the current screen's lists, and a shadow under the
 * bar while the current screen's content is scrolled away from the top.
 *
 * Searching: enableSearchBar shows a search button; tapping it swaps the title for a search field
 * and a Cancel button. Cancel clears the query, so the lists show in full again, and closes the
 * search.
 */
public class IosToolbar extends Toolbar {
    private static final int BLUE = Color.parseColor("#007AFF");

    private TextView titleView, upButton, searchCancelButton;
    private ImageButton searchButton;
    private EditText searchField;
    // One Filter per adapter, kept so that every query goes through the same Filter
    private final ArrayList<Filter> filters = new ArrayList<>();
    private View scrollingView;
    private final View.OnScrollChangeListener scrollListener = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            updateShadow();
        }
    };

    public IosToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Added in this order so the title, measured after the buttons, takes only the room they
        // leave, and the search field, measured last, takes the room the others leave
        upButton = addText(Gravity.START);
        upButton.setTextColor(BLUE);
        upButton.setVisibility(GONE);

        searchButton = new ImageButton(context);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setBackground(null);
        searchButton.setContentDescription("Search");
        searchButton.setVisibility(GONE);
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch(true);
                searchField.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        searchCancelButton = addText(Gravity.END);
        searchCancelButton.setText("Cancel");
        searchCancelButton.setTextColor(BLUE);
        searchCancelButton.setVisibility(GONE);
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        titleView = addText(Gravity.CENTER);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        searchField = new EditText(context);
        searchField.setHint("Search");
        searchField.setSingleLine(true);
        searchField.setVisibility(GONE);
        addView(searchField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.START));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (Filter filter : filters) {
                    filter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private TextView addText(int gravity) {
        TextView text = new TextView(getContext());
        text.setTextSize(17);
        text.setSingleLine(true);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return text;
    }

    // The centred title keeps clear of the views on either side of it: where the room between
    // them is short, it is shortened with an ellipsis
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (titleView.getVisibility() == GONE) return;
        int center = getWidth() / 2;
        int room = center;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == titleView || child.getVisibility() == GONE) continue;
            boolean onLeft = child.getLeft() + child.getRight() < 2 * center;
            room = Math.min(room, onLeft ? center - child.getRight() : child.getLeft() - center);
        }
        int width = Math.max(0, 2 * (room - (int) (8 * getResources().getDisplayMetrics().density)));
        if (titleView.getMeasuredWidth() > width) {
            titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(titleView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            titleView.layout(center - width / 2, titleView.getTop(), center - width / 2 + width, titleView.getBottom());
        }
    }

    // Shown in the centred title view instead of Toolbar's own start-aligned one
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) titleView.setText(title);
    }

    @Override
    public CharSequence getTitle() {
        return titleView != null ? titleView.getText() : super.getTitle();
    }

    public void setBackNavigationOnClickListener(View.OnClickListener listener) {
        upButton.setOnClickListener(listener);
    }

    public void setUpButtonText(String prevTitle) {
        upButton.setText("< " + prevTitle);
    }

    public void enableUpButton() {
        upButton.setVisibility(VISIBLE);
    }

    public void disableUpButton() {
        upButton.setVisibility(GONE);
    }

    public void enableSearchBar() {
        searchButton.setVisibility(VISIBLE);
    }

    // Closes a search in progress, restoring the full lists, and lets go of the adapters
    public void disableSearchBar() {
        closeSearch();
        searchButton.setVisibility(GONE);
        filters.clear();
    }

    public void configureSearchView(Filterable... adapters) {
        filters.clear();
        for (Filterable adapter : adapters) {
            filters.add(adapter.getFilter());
        }
    }

    // Visible only while searching
    public View getSearchCancelButton() {
        return searchCancelButton;
    }

    private void showSearch(boolean searching) {
        searchField.setVisibility(searching ? VISIBLE : GONE);
        searchCancelButton.setVisibility(searching ? VISIBLE : GONE);
        searchButton.setVisibility(searching ? GONE : VISIBLE);
        titleView.setVisibility(searching ? GONE : VISIBLE);
    }

    private void closeSearch() {
        // Clearing the text filters every adapter with "", which shows its full list again
        if (searchField.length() > 0) searchField.setText("");
        searchField.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(), 0);
        showSearch(false);
    }

    public void setScrollingView(View view) {
        scrollingView = view;
    }

    public void setupScrollingView() {
        scrollingView.setOnScrollChangeListener(scrollListener);
        updateShadow();
    }

    public void disableScrollingView() {
        if (scrollingView != null) scrollingView.setOnScrollChangeListener(null);
        scrollingView = null;
        updateShadow();
    }

    // A shadow under the bar while the content can scroll back up, none at the top
    private void updateShadow() {
        boolean scrolled = scrollingView != null && scrollingView.canScrollVertically(-1);
        setElevation(scrolled ? 4 * getResources().getDisplayMetrics().density : 0);
    }
}
