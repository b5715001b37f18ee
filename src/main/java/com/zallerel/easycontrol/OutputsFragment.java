/*
 * Lists the visible outputs of a device's board, or of one module, in a ListView through
 * OutputListAdapter. A long press on a row opens OutputRenameDialogFragment, and the settings icon
 * opens OutputSettingsFragment. Both open as child dialogs under the shared tag "dialog" and call
 * back into this fragment, and each callback runs refreshView to rebuild the adapter from a
 * freshly filtered list. The hosting activity must be a ControlActivity, because the adapter is
 * built with that cast.
 */
package com.zallerel.easycontrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zallerel.easycontrol.adapters.OutputListAdapter;
import com.zallerel.easycontrol.data.Device;
import com.zallerel.easycontrol.data.Output;

import java.util.ArrayList;
import java.util.List;

public class OutputsFragment extends BaseFragment implements OutputSettingsFragment.OnOutputChangedListener, OutputRenameDialogFragment.OnOutputRenamedListener {

    /**
     * The adapter is replaced on every refresh, so this field always refers to the one currently
     * attached to outputList.
     */
    private OutputListAdapter adapter;
    ListView outputList;
    /**
     * Null means on-board outputs, and any other value names a module; it is read from the
     * arguments in onCreateView and passed on to the settings sheet.
     */
    private String moduleName;
    private Device device;

    public static OutputsFragment newInstance(Long deviceId, String module) {
        OutputsFragment fragment = new OutputsFragment();
        Bundle args = new Bundle();
        args.putLong("id", deviceId);
        args.putString("module", module);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hidden outputs are dropped from the list, so the ListView positions match only the visible
     * outputs, in source order.
     */
    private List<Output> getVisibleOutputs() {
        List<Output> outputs = new ArrayList<>();
        List<Output> allOutputs;
        if ( moduleName == null ) {
            allOutputs = device.getOutputsOnBoard();
            for ( Output output : allOutputs) {
                if ( !output.isOutputHidden() )
                    outputs.add(output);
            }
        } else {
            allOutputs = device.getOutputsOnModule(moduleName);
            for ( Output output : allOutputs) {
                if ( !output.isOutputHidden() )
                    outputs.add(output);
            }
        }
        return outputs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_outputs, container, false);
        ImageView settingsButton = (ImageView) view.findViewById(R.id.settingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsDialog();
            }
        });
        // The id defaults to 0 if the argument is missing; newInstance always sets it.
        Long deviceId = this.getArguments().getLong("id", 0);
        moduleName = getArguments().getString("module", null);
        device = Device.findById(Device.class, deviceId);
        List<Output> outputs = getVisibleOutputs();
        // The settings icon appears only when the device has more than one on-board output,
        // whatever moduleName is set to.
        view.findViewById(R.id.settingsButton).setVisibility(device.getOutputsOnBoard().size() > 1 ? View.VISIBLE : View.GONE);
        outputList = (ListView) view.findViewById(R.id.listview_outputs);
        adapter = new OutputListAdapter((ControlActivity) getActivity(), outputs);
        outputList.setAdapter(adapter);

        // A short tap only shows a hint; the settings open on a long press.
        outputList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(OutputsFragment.this.getContext(), R.string.msg_long_press_to_show_settings, Toast.LENGTH_SHORT).show();
            }
        });

        outputList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the filtered list, so getItem returns the visible output
                // that was pressed.
                Output output = (Output) adapter.getItem(position);
                showRenameDialog(output);
                return true;
            }
        });

        return view;
    }

    /**
     * Any fragment already shown under the tag "dialog" is removed first, so only one child dialog
     * is open at a time, and the rename and settings dialogs replace each other.
     */
    void showRenameDialog(Output output) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        // Adding the transaction to the back stack lets the Back button pop the dialog.
        fragmentTransaction.addToBackStack(null);
        OutputRenameDialogFragment outputRenameDialogFragment = OutputRenameDialogFragment.newInstance(output.getId());
        outputRenameDialogFragment.show(fragmentTransaction, "dialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onOutputRenamed() {
        refreshView();
    }

    @Override
    public void refreshView() {
        // A new adapter is built from a list queried again, so renamed or hidden outputs appear
        // without any change to the adapter.
        adapter = new OutputListAdapter((ControlActivity) getActivity(), getVisibleOutputs());
        outputList.setAdapter(adapter);
    }

    @Override
    public void onOutputsChanged() {
        // A visibility change alters which rows are listed, so this callback reuses the full
        // rebuild.
        refreshView();
    }

    void showSettingsDialog() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        // Passing moduleName makes the settings sheet list the same set of outputs as this
        // fragment.
        OutputSettingsFragment outputSettingsFragment = OutputSettingsFragment.newInstance(device.getId(), moduleName);
        outputSettingsFragment.show(fragmentTransaction, "dialog");
    }
}
