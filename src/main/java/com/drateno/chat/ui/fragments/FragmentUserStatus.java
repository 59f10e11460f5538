/*
 * Lets the user pick or type a status text and saves it through UpdateStatusTask, showing the
 * current status in a label. The list shows predefinedStatuses, loaded from a string-array
 * resource, through UserStatusAdapter, whose filter narrows displayedStatuses. Tapping a row
 * copies its text into the edit field and clicks the save icon, so both the tap and a typed entry
 * end in saveStatus. saveStatus validates the text, swaps the save icon for a spinner and sets
 * saveInProgress. That flag blocks further saves until onStatusUpdateSuccess or
 * onStatusUpdateFailed clears it and restores the icon.
 */
package com.drateno.chat.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.digit.ping.R;
import com.drateno.chat.api.tasks.UpdateStatusTask;
import com.drateno.chat.api.tasks.UpdateStatusTask.StatusUpdateCallback;
import com.drateno.chat.custom.BoldTextView;
import com.drateno.chat.custom.FontEditText;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.utils.KeyboardUtils;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentUserStatus extends Fragment implements StatusUpdateCallback 
{    
	@BindView(R.id.changeUserStausListLV)
	ListView changeUserStausListLV;
	@BindView(R.id.userStatusNameET)
	FontEditText userStatusNameET;
	@BindView(R.id.userStatusNameSaveIV)
	ImageView userStatusNameSaveIV;
	@BindView(R.id.changeUserStatusLoadingPB)
	ProgressBar changeUserStatusLoadingPB;
	@BindView(R.id.userStausCurrentStatusLabelTV)
	BoldTextView userStausCurrentStatusLabelTV;
	/**
	 * Assigned in onCreate, which runs before onCreateView, so it is set before any click handler
	 * reads it for the network check.
	 */
	private WACApplication app = null;
	/**
	 * Replaced in onCreateView by a fixed-size Arrays.asList view of the resource array; the
	 * filter and resetDisplayedStatuses only read it.
	 */
	private List<String> predefinedStatuses = new ArrayList<String>();
	/**
	 * Rows currently shown. publishResults swaps in a new list object, and resetDisplayedStatuses
	 * refills whichever list is current.
	 */
	private List<String> displayedStatuses = new ArrayList<String>();
	private UserStatusAdapter adapter = null;
	/**
	 * True from the moment a save task starts until either callback runs; while it is set, row
	 * taps and the save icon do nothing.
	 */
	private boolean saveInProgress = false;
	private Unbinder unbinder;

	/**
	 * Holds the row's text view so recycled rows skip findViewById; it is stored on the row under
	 * the R.id.vholder tag key.
	 */
	public class StatusViewHolder 
	{
		FontTextView nameText = null;
	}
	
	
	public class UserStatusAdapter extends BaseAdapter implements Filterable
	{
		private LayoutInflater inflater = null;

		public UserStatusAdapter() 
		{
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		
		@Override
		public int getCount() 
		{
			return displayedStatuses.size();
		}

		
		@Override
		public Filter getFilter() 
		{
			return new Filter() 
			{
				@Override
				protected FilterResults performFiltering(CharSequence constraint) 
				{
					// A null or empty constraint returns a copy of every predefined status, so a
					// later clear of displayedStatuses never touches predefinedStatuses. Otherwise
					// a case-insensitive substring test is used: constraint "Bu" becomes "bu" and
					// keeps a status such as "Busy", because "busy" contains "bu".
					FilterResults filterResults = new FilterResults();
					ArrayList<String> filteredResults = new ArrayList<String>();
					if (constraint == null || constraint.length() == 0) 
					{
						filterResults.count = predefinedStatuses.size();
						filterResults.values = new ArrayList<String>(predefinedStatuses);
					} 
					else 
					{
						constraint = constraint.toString().toLowerCase();
						for (String status : predefinedStatuses) 
						{
							if (status.toLowerCase().contains(constraint.toString())) 
							{
								filteredResults.add(status);
							}
						}
						filterResults.count = filteredResults.size();
						filterResults.values = filteredResults;
					}
					return filterResults;
				}

				
				@Override
				protected void publishResults(CharSequence charSequence, FilterResults results) 
				{
					// Replaces the list reference rather than copying into it, then redraws the
					// list.
					displayedStatuses = (ArrayList<String>) results.values;
					notifyDataSetChanged();
				}
			};
		}

		
		@Override
		public Object getItem(int position) 
		{
			return displayedStatuses.get(position);
		}

		
		@Override
		public long getItemId(int position) 
		{
			// Ids are just positions, so they change whenever filtering changes the list.
			return position;
		}

		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final StatusViewHolder holder;
			final String statusName = displayedStatuses.get(position);

			if (convertView == null) 
			{
				holder = new StatusViewHolder();
				convertView = inflater.inflate(R.layout.row_item_user_status, null);
				holder.nameText = (FontTextView) convertView.findViewById(R.id.userStatusNameTV);
				convertView.setTag(R.id.vholder, holder);
			} 
			else 
			{
				holder = (StatusViewHolder) convertView.getTag(R.id.vholder);
			}
			holder.nameText.setText(statusName);
			// The listener is set on every bind, not only on inflation, because a recycled row now
			// shows a different statusName.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!app.isNetworkAvailable())
					{
						MessageUtils.showToast(app, R.string.error_internet);
					}
					else
					{
						if (!saveInProgress)
						{
							userStatusNameET.setText(statusName);
							// Puts the cursor at the end of the trimmed text.
							userStatusNameET.setSelection(userStatusNameET.getText().toString().trim().length());
							// Goes through the click listener that the view binding put on the
							// save icon, so a row's text passes the same checks as typed text.
							userStatusNameSaveIV.performClick();
						}
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Used after a failed save to show the whole list again, dropping any filter.
		 */
		private void resetDisplayedStatuses()
		{
			displayedStatuses.clear();
			displayedStatuses.addAll(predefinedStatuses);
			notifyDataSetChanged();
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		final View view = inflater.inflate(R.layout.activity_change_user_status, container, false);
		unbinder = ButterKnife.bind(this, view);
        Logger.debug("ChangeUserStatusActivity", "onCreateView");
        this.predefinedStatuses = Arrays.asList(getResources().getStringArray(R.array.preDefinedUserStatus));
        // The label stays empty if there is no application instance or no signed-in user.
        if(WACApplication.getInstance() != null && WACApplication.getInstance().getCurrentUser() != null)
        {
        	userStausCurrentStatusLabelTV.setText(WACApplication.getInstance().getCurrentUser().getStatus());
        }
        displayedStatuses.addAll(predefinedStatuses);
        adapter = new UserStatusAdapter();
        changeUserStausListLV.setAdapter(adapter);
		return view;
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		 if (userStatusNameET != null)
			 KeyboardUtils.hideKeyboard(userStatusNameET);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = WACApplication.getInstance();
	}

	
	@OnClick(R.id.userStatusNameSaveIV)	
	void saveStatus() 
	{
		if (!app.isNetworkAvailable()) 
		{
			MessageUtils.showToast(app, R.string.error_internet);
		} 
		else 
		{
			int msgRes;
			// A tap while a save is running is ignored with no message.
			if (!saveInProgress) 
			{
				String input = userStatusNameET.getText().toString().trim();
				// Accepts 1 to 50 characters after trimming; a 51-character text or one of only
				// spaces gets err_invalid_status.
				if (input != null && !input.isEmpty() && input.length() >= 1 && input.length() <= 50) 
				{
					if (ValidationUtils.containsHtml(input)) 
					{
						msgRes = R.string.user_status_html_error;
					} 
					else 
					{
						// Only text that passes both the HTML check and the ASCII check reaches
						// the task; each failure sets its own message, shown by the toast at the
						// end.
						if (ValidationUtils.isAscii(input)) 
						{
                            KeyboardUtils.hideKeyboard(userStatusNameET);
							userStatusNameSaveIV.setVisibility(View.INVISIBLE);
							changeUserStatusLoadingPB.setVisibility(View.VISIBLE);
							saveInProgress = true;
							// Typed text that matches a shown status, ignoring case, takes that
							// status's spelling, so "busy" becomes "Busy". The field is updated
							// too, because onStatusUpdateSuccess copies the field into the label.
							for (String nextStatus : displayedStatuses) 
							{
								if (nextStatus.equalsIgnoreCase(input)) 
								{
									input = nextStatus;
									userStatusNameET.setText(nextStatus);
									break;
								}
							}
							// Runs on the shared thread pool executor; the return skips the error
							// toast below.
							new UpdateStatusTask(this, input,WACApplication.getInstance().getCurrentUser().getUserId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							return;
						} 
						msgRes = R.string.err_ascii_status;
					}
				} 
				else 
				{
					msgRes = R.string.err_invalid_status;
				}
				MessageUtils.showToast( app, msgRes);
			}
		}
	}
	
	@Override
	public void onStatusUpdateSuccess() 
	{
		// The flag is cleared even when isAdded() is false, so a later save is not blocked.
		saveInProgress = false;
		// Views are touched only while the fragment is attached.
		if(isAdded())	
		{
			userStatusNameSaveIV.setVisibility(View.VISIBLE);
			changeUserStatusLoadingPB.setVisibility(View.GONE);
			// The label takes the text saveStatus left in the edit field, and then the field is
			// cleared.
			userStausCurrentStatusLabelTV.setText(userStatusNameET.getText().toString().trim());
			userStatusNameET.setText("");
		}
	}

	
	@Override
	public void onStatusUpdateFailed(ApiError errorInfo) 
	{
		saveInProgress = false;
		if(isAdded())
		{
			// A failed save also clears any filter from the list.
			adapter.resetDisplayedStatuses();
			userStatusNameSaveIV.setVisibility(View.VISIBLE);
			changeUserStatusLoadingPB.setVisibility(View.GONE);
			((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(userStatusNameET.getWindowToken(), 0);
			int mesId;
			if (errorInfo != null) 
			{
				// A 401 goes to handleUnauthorized and returns with no toast. Other codes map
				// through the "profile" message table, and a null error shows the generic message.
				if (HttpURLConnection.HTTP_UNAUTHORIZED == errorInfo.getCode())
				{
					ValidationUtils.handleUnauthorized(getActivity());
					return;
				}
				mesId = MessageUtils.getErrorMessageRes("profile", errorInfo.getCode());
				Toast.makeText(app, mesId, Toast.LENGTH_SHORT).show();
				
			} 
			else 
			{
				Toast.makeText(app, R.string.error_message, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void refreshCurrentStatus()
	{
		// The label is null until onCreateView binds it, so a call before then does nothing.
		if (userStausCurrentStatusLabelTV != null)
		{
			userStausCurrentStatusLabelTV.setText(WACApplication.getInstance().getCurrentUser().getStatus());
		}	
	}
}
