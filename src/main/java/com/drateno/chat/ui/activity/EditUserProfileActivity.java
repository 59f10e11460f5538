/*
 * Keeps a local copy of the user's organisation attributes, lets the user change them one at a
 * time and saves them together. onCreate copies the stored user details into fields. Each
 * attribute view opens OrgAttributesPickerFragment with the cached organisation and the current
 * department, and the choice comes back through onOrgAttributeSelected, which updates the fields
 * and closes the picker. saveProfile sends the ids, with the blood group as text, to
 * UpdateProfileTask. It swaps the save button for a progress bar until one of the task's callbacks
 * restores it.
 */
package com.drateno.chat.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.api.tasks.UpdateProfileTask;
import com.drateno.chat.data.model.ApiError;
import com.drateno.chat.data.model.LoginRequest;
import com.drateno.chat.data.model.OrgAttribute;
import com.drateno.chat.data.model.Organization;
import com.drateno.chat.data.model.UserDetails;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.ui.fragments.OrgAttributesPickerFragment;
import com.drateno.chat.utils.FragmentNavigator;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;
import com.drateno.common.BaseActivity;

import java.net.HttpURLConnection;

/**
 * Edits the logged-in user's department, sub-department, office and blood group, each picked in
 * OrgAttributesPickerFragment, and saves them on the server.
 */
public class EditUserProfileActivity extends BaseActivity implements UpdateProfileTask.ProfileUpdateCallback {

    private static final String PICKER_TAG = OrgAttributesPickerFragment.class.getSimpleName();

    /**
     * The organisation the picker loaded; later picks reuse it instead of loading it again.
     */
    private Organization organization = null;
    /**
     * These start as the stored details and reach the server only through saveProfile; the blood
     * group has no id, only its text.
     */
    private int departmentId;
    private String department;
    private int subDepartmentId;
    private String subDepartment;
    private int officeId;
    private String office;
    private String bloodGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);
        // Needs a logged-in user with details; the screen shows these values before any picker
        // opens.
        UserDetails details = WACApplication.getInstance().getCurrentUser().getUserDetails();
        departmentId = details.getDepartmentId();
        department = details.getDepartment();
        subDepartmentId = details.getSubDepartmentId();
        subDepartment = details.getSubDepartment();
        officeId = details.getOfficeId();
        office = details.getOffice();
        bloodGroup = details.getBloodGroup();
        showValues();
        findViewById(R.id.editProfileBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.editProfileSaveTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        showPickerOnClick(R.id.editProfileDepartmentTV, 1);
        showPickerOnClick(R.id.editProfileSubDepartmentTV, 2);
        showPickerOnClick(R.id.editProfileOfficeTV, 3);
        showPickerOnClick(R.id.editProfileBloodGroupTV, 4);
    }

    // Attribute types: 1 department, 2 sub-department, 3 office, 4 blood group
    private void showPickerOnClick(int viewId, final int attrType) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The organisation is null on the first open and the cached one afterwards. The
                // current department id and the attribute type are passed along with it.
                args.putParcelable("KEY_ORGANIZATION", organization);
                args.putInt("KEY_ORGANIZATION_ID", WACApplication.getInstance().getCurrentUser().getOrganizationId());
                args.putInt("KEY_DEPARTMENT_ID", departmentId);
                args.putInt("KEY_ORG_ATTR_TYPE", attrType);
                OrgAttributesPickerFragment picker = new OrgAttributesPickerFragment();
                picker.setArguments(args);
                // Shown in editProfileContainerFL; onOrgAttributeSelected later closes it with
                // popBackStack.
                FragmentNavigator.showFragment(EditUserProfileActivity.this, picker, PICKER_TAG,
                        R.id.editProfileContainerFL, true, PICKER_TAG);
            }
        });
    }

    private void showValues() {
        ((TextView) findViewById(R.id.editProfileDepartmentTV)).setText(department);
        ((TextView) findViewById(R.id.editProfileSubDepartmentTV)).setText(subDepartment);
        ((TextView) findViewById(R.id.editProfileOfficeTV)).setText(office);
        ((TextView) findViewById(R.id.editProfileBloodGroupTV)).setText(bloodGroup);
    }

    /**
     * The picker's choice, then closes the picker; (null, null) only closes it. A new department
     * clears the sub-department, which belongs to the old one.
     */
    public void onOrgAttributeSelected(Organization organization, OrgAttribute attribute) {
        // A null organisation never overwrites the cached one.
        if (organization != null) {
            this.organization = organization;
        }
        if (attribute != null) {
            switch (attribute.getType()) {
                // For example, picking department 7 sets departmentId to 7 and clears the
                // sub-department to 0 and null, so saving right away sends sub-department 0.
                case 1:
                    departmentId = attribute.getId();
                    department = attribute.getName();
                    subDepartmentId = 0;
                    subDepartment = null;
                    break;
                case 2:
                    subDepartmentId = attribute.getId();
                    subDepartment = attribute.getName();
                    break;
                case 3:
                    officeId = attribute.getId();
                    office = attribute.getName();
                    break;
                // Only the name is kept for the blood group, because saveProfile sends it as text.
                case 4:
                    bloodGroup = attribute.getName();
                    break;
            }
            // Runs for any attribute, even one with an unknown type that changed nothing.
            showValues();
        }
        // Runs on every call, so the picker closes after a choice and after a bare close alike.
        getSupportFragmentManager().popBackStack();
    }

    private void saveProfile() {
        // Without a network nothing is sent and the save button stays visible.
        if (!WACApplication.getInstance().isNetworkAvailable()) {
            MessageUtils.showToast(this, R.string.error_internet);
            return;
        }
        // Hiding the save button keeps a second save from starting while this one runs.
        findViewById(R.id.editProfileSaveTV).setVisibility(View.GONE);
        findViewById(R.id.editProfilePB).setVisibility(View.VISIBLE);
        LoginRequest user = WACApplication.getInstance().getCurrentUser();
        new UpdateProfileTask(this, user.getUserId(), departmentId, subDepartmentId, officeId, bloodGroup).execute();
    }

    @Override
    public void onProfileUpdateSuccess() {
        findViewById(R.id.editProfileSaveTV).setVisibility(View.VISIBLE);
        findViewById(R.id.editProfilePB).setVisibility(View.GONE);
        MessageUtils.showToast(this, R.string.msg_profile_saved);
    }

    @Override
    public void onProfileUpdateFailed(ApiError error) {
        findViewById(R.id.editProfileSaveTV).setVisibility(View.VISIBLE);
        findViewById(R.id.editProfilePB).setVisibility(View.GONE);
        // An unauthorized answer goes to ValidationUtils.handleUnauthorized instead of showing a
        // toast.
        if (error.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            ValidationUtils.handleUnauthorized(this);
            return;
        }
        MessageUtils.showToast(this, MessageUtils.getErrorMessageRes("profile", error.getCode()));
    }
}
