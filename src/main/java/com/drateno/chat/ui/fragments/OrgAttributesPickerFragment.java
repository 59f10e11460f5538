/*
 * Shows a list from which the user picks one organization attribute (department, sub-department,
 * office or blood group) and reports the choice to the hosting EditUserProfileActivity. Arguments
 * read in onCreate pick the attribute type and may carry an already loaded Organization.
 * onActivityCreated sets the header and attaches the adapter, then either fills the list at once
 * or starts OrgDetailsTask with this fragment as its listener. On success, populateList turns the
 * organization's collections into OrgAttribute rows. On failure or with no network, a message
 * panel with a reload icon replaces the list. onAttach must store the activity before onCreate
 * reads its application.
 */
package com.drateno.chat.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.digit.ping.R;
import com.drateno.chat.api.tasks.OrgDetailsTask;
import com.drateno.chat.api.tasks.OrgDetailsTask.OrgDetailsListener;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.Department;
import com.drateno.chat.data.model.Office;
import com.drateno.chat.data.model.OrgAttribute;
import com.drateno.chat.data.model.Organization;
import com.drateno.chat.data.model.SubDepartment;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.ui.activity.EditUserProfileActivity;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class OrgAttributesPickerFragment extends Fragment implements OrgDetailsListener {

    /**
     * Backing list shared with the inner adapter, which replaces its contents wholesale in
     * setItems and reads it for counts and rows.
     */
    private List<OrgAttribute> items = new ArrayList<>();
    /**
     * Set only when the host is an EditUserProfileActivity; onCreate and the adapter constructor
     * both dereference it.
     */
    private Activity activity;
    private Organization organization = null;
    private int organizationId = 0;
    /**
     * Used only for type 2, to choose which department's sub-departments are listed.
     */
    private int departmentId = 0;
    private WACApplication app;
    private Unbinder unbinder;
    /**
     * Missing from the arguments it stays 0, which matches no header case and makes populateList
     * add nothing.
     */
    private int attrType = 0;
    private OrgAttributesAdapter adapter;

    @BindView(R.id.fragmentOfficeRL) RelativeLayout fragmentOfficeRL;
    @BindView(R.id.officePickerRL) RelativeLayout officePickerRL;
    @BindView(R.id.officePickerLV) ListView officePickerLV;
    @BindView(R.id.officePickerErrorMessageLL) LinearLayout officePickerErrorMessageLL;
    @BindView(R.id.officePickerEmptyTV) FontTextView officePickerEmptyTV;
    @BindView(R.id.officePickerProgressPB) ProgressBar officePickerProgressPB;
    @BindView(R.id.officePickerReloadIV) ImageView officePickerReloadIV;
    @BindView(R.id.officePickerHeaderTV) FontTextView officePickerHeaderTV;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.fragment_org_attributes_picker, viewGroup, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null, so callbacks to the activity are reached only for
        // this activity type.
        if (context instanceof EditUserProfileActivity) {
            activity = (EditUserProfileActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        app = (WACApplication) activity.getApplication();
        // Bundle.getInt returns 0 for an absent key, so missing ids or type fall back to 0.
        Bundle args = getArguments();
        if (args != null) {
            organization = args.getParcelable("KEY_ORGANIZATION");
            organizationId = args.getInt("KEY_ORGANIZATION_ID");
            departmentId = args.getInt("KEY_DEPARTMENT_ID");
            attrType = args.getInt("KEY_ORG_ATTR_TYPE");
        }
    }

    /**
     * Sends the current organization together with the row, so the activity receives the parent
     * organization as well as the chosen item.
     */
    public void selectAttribute(OrgAttribute item) {
        if (activity instanceof EditUserProfileActivity) {
            ((EditUserProfileActivity) activity).onOrgAttributeSelected(organization, item);
        }
    }

    @Override public void onOrganizationLoaded(Organization organization) {
        Logger.debug("OrgAttributesPickerFragment", "onGetOrganizationDetailsSuccess :");
        // The list is shown before populating; populateList may switch straight back to the
        // message panel when the collection is null or empty.
        showList();
        this.organization = organization;
        populateList();
    }

    @Override public void onOrganizationFailed(ApiError error) {
        Logger.debug("OrgAttributesPickerFragment", "onGetOrganizationDetailsFailed :" + error);
        // With getActivity() null or no error object, nothing changes and the "Loading..." message stays up.
        if (getActivity() == null || error == null) {
            return;
        }
        // A 401 is handed to the shared unauthorized handling, and no message is shown here.
        if (error.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ValidationUtils.handleUnauthorized(getActivity());
            return;
        }
        // The error code is mapped to a string resource under the "profile" context, and a reload
        // icon is offered.
        int messageRes = MessageUtils.getErrorMessageRes("profile", error.getCode());
        showMessage(getResources().getString(messageRes), false, true);
    }

    /**
     * Hides the list and shows the message panel; isLoading toggles the spinner and showReload
     * toggles the retry icon, so "Loading..." uses (true, false) and errors use (false, true).
     */
    public void showMessage(String message, boolean isLoading, boolean showReload) {
        officePickerLV.setVisibility(View.GONE);
        officePickerEmptyTV.setText(message);
        officePickerEmptyTV.setVisibility(View.VISIBLE);
        if (isLoading) {
            officePickerProgressPB.setVisibility(View.VISIBLE);
        } else {
            officePickerProgressPB.setVisibility(View.GONE);
        }
        if (showReload) {
            officePickerReloadIV.setVisibility(View.VISIBLE);
        } else {
            officePickerReloadIV.setVisibility(View.GONE);
        }
        officePickerErrorMessageLL.setVisibility(View.VISIBLE);
    }

    // Attribute types: 1 department, 2 sub-department, 3 office, 4 blood group
    public void populateList() {
        // Built fresh on every call; setItems copies it into the shared items list.
        ArrayList<OrgAttribute> attrs = new ArrayList<>();
        if (attrType == 1) {
            // A null collection shows the generic error, while an empty one shows the
            // type-specific "not available" message.
            if (organization.getDepartments() != null) {
                if (organization.getDepartments().size() > 0) {
                    for (Department dept : organization.getDepartments()) {
                        OrgAttribute attr = new OrgAttribute();
                        attr.setId(dept.getId());
                        attr.setName(dept.getName());
                        attr.setType(1);
                        attrs.add(attr);
                    }
                    adapter.setItems(attrs);
                } else {
                    showMessage(MessageUtils.getString(R.string.msg_department_not_available), false, true);
                }
            } else {
                showMessage("Unexpected error, Please try again", false, true);
            }
        } else if (attrType == 2) {
            // Scans every department for the one whose id equals departmentId; if none matches,
            // attrs stays empty and the list is shown with no rows.
            if (organization.getDepartments() != null && organization.getDepartments().size() > 0) {
                for (Department dept : organization.getDepartments()) {
                    if (dept.getId() == departmentId) {
                        if (dept.getSubDepartments() != null && dept.getSubDepartments().size() > 0) {
                            for (SubDepartment subDept : dept.getSubDepartments()) {
                                OrgAttribute attr = new OrgAttribute();
                                attr.setId(subDept.getId());
                                attr.setName(subDept.getName());
                                attr.setType(2);
                                attrs.add(attr);
                            }
                        } else {
                            // The message panel stays up even though setItems below still runs,
                            // because setItems changes no visibility.
                            showMessage(MessageUtils.getString(R.string.msg_sub_department_not_available), false, true);
                        }
                    }
                }
                adapter.setItems(attrs);
            } else {
                showMessage("Unexpected error, Please try again", false, true);
            }
        } else if (attrType == 3) {
            if (organization.getOffices() != null) {
                if (organization.getOffices().size() > 0) {
                    for (Office office : organization.getOffices()) {
                        OrgAttribute attr = new OrgAttribute();
                        attr.setId(office.getId());
                        attr.setName(office.getName());
                        attr.setType(3);
                        attrs.add(attr);
                    }
                    adapter.setItems(attrs);
                } else {
                    showMessage(MessageUtils.getString(R.string.msg_office_not_available), false, true);
                }
            } else {
                showMessage("Unexpected error, Please try again", false, true);
            }
        } else if (attrType == 4) {
            // Fixed list; each entry's id is its array index, so "A+" gets id 2 and "AB-" gets id
            // 7.
            String[] bloodGroups = {"O+", "O-", "A+", "A-", "B+", "B-", "AB+", "AB-"};
            if (bloodGroups.length > 0) {
                for (int i = 0; i < bloodGroups.length; i++) {
                    OrgAttribute attr = new OrgAttribute();
                    attr.setId(i);
                    attr.setName(bloodGroups[i]);
                    attr.setType(4);
                    attrs.add(attr);
                }
                adapter.setItems(attrs);
            } else {
                showMessage("No blood group available", false, true);
            }
        }
    }

    /**
     * Exact inverse of showMessage: list visible, every message-panel part hidden.
     */
    public void showList() {
        officePickerLV.setVisibility(View.VISIBLE);
        officePickerEmptyTV.setVisibility(View.GONE);
        officePickerProgressPB.setVisibility(View.GONE);
        officePickerReloadIV.setVisibility(View.GONE);
        officePickerErrorMessageLL.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Any type outside 1 to 4 leaves the header text as it is in the layout.
        switch (attrType) {
            case 1:
                officePickerHeaderTV.setText(MessageUtils.getString(R.string.title_department));
                break;
            case 2:
                officePickerHeaderTV.setText(MessageUtils.getString(R.string.title_sub_department));
                break;
            case 3:
                officePickerHeaderTV.setText(MessageUtils.getString(R.string.title_office));
                break;
            case 4:
                officePickerHeaderTV.setText(MessageUtils.getString(R.string.title_blood_group));
                break;
        }
        // The adapter is created here, before any populateList call; populateList calls setItems
        // on it, so it must exist first.
        adapter = new OrgAttributesAdapter(activity);
        officePickerLV.setAdapter(adapter);
        // Blood groups need no organization data, so the list is filled without any fetch.
        if (4 == attrType) {
            showList();
            populateList();
        } else {
            // An organization passed in the arguments is reused as is, with no fetch.
            if (organization != null && attrType > 0) {
                showList();
                populateList();
            } else {
                if (4 != attrType) {
                    // With no network, no fetch starts; the message and reload icon let the user
                    // try again.
                    if (app.isNetworkAvailable()) {
                        showMessage("Loading...", true, false);
                        // The result comes back through onOrganizationLoaded or
                        // onOrganizationFailed.
                        new OrgDetailsTask(this).execute(organizationId);
                    } else {
                        showMessage(MessageUtils.getString(R.string.error_internet), false, true);
                    }
                }
            }
        }
    }

    /**
     * Tapping the outer container reports a null organization and a null item, i.e. no selection.
     */
    @OnClick(R.id.fragmentOfficeRL) public void fragmentOfficeRLClicked() {
        ((EditUserProfileActivity) activity).onOrgAttributeSelected(null, null);
    }

    /**
     * With no network only a toast is shown, and the current panel stays as it was.
     */
    @OnClick(R.id.officePickerReloadIV) public void officePickerReloadIVClicked() {
        if (!app.isNetworkAvailable()) {
            MessageUtils.showToast(app, R.string.error_internet);
            return;
        }
        showMessage("Loading...", true, false);
        new OrgDetailsTask(this).execute(organizationId);
    }

    /**
     * Has no list of its own; it reads and writes the enclosing fragment's items.
     */
    private class OrgAttributesAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Activity activity;

        public OrgAttributesAdapter(Activity activity) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
        }

        public void setItems(ArrayList<OrgAttribute> items) {
            OrgAttributesPickerFragment.this.items.clear();
            OrgAttributesPickerFragment.this.items.addAll(items);
            // Without this notification the ListView would keep drawing the old rows.
            notifyDataSetChanged();
        }

        @Override public int getCount() {
            return items.size();
        }

        @Override public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The position serves as the id, so ids are not stable across setItems calls.
         */
        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its holder stored under the R.id.vholder tag. The click listener
         * is set again on each bind because a recycled row may now show a different item.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder viewHolder;
            if (convertView == null) {
                v = inflater.inflate(R.layout.row_country_picker_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (FontTextView) v.findViewById(R.id.rowCountryPickerCountryTitleTV);
                v.setTag(R.id.vholder, viewHolder);
            } else {
                v = convertView;
                viewHolder = (ViewHolder) v.getTag(R.id.vholder);
            }
            OrgAttribute item = items.get(position);
            viewHolder.title.setText(item.getName());
            v.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    selectAttribute(item);
                }
            });
            return v;
        }
    }

    /**
     * Caches the title view so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public FontTextView title;
    }
}
