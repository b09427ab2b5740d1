/*
 * Collects an event's name, description, capacity, date and time in two stages, then hands a
 * shared static Event to a location screen. The first valid press of the next button swaps the
 * date picker for the time picker. A later press checks that the picked moment is not in the past,
 * fills in the capacity, writes every field into eventObj and pushes either the in-person or the
 * virtual location screen onto the EVENT tab stack. onCreateView runs setUpScreen before
 * setUpNextButton because the button listener uses the views that setUpScreen finds.
 */
package com.solmero.wing.Event;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.solmero.wing.Classes.ButtonHighlight;
import com.solmero.wing.Classes.CellObject;
import com.solmero.wing.Classes.Event;
import com.solmero.wing.GlobalFuncs.DialogueBoxes;
import com.solmero.wing.GlobalFuncs.ScreenStack;
import com.solmero.wing.MainScreen.NewHomeScreen;
import com.solmero.wing.R;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class InviteFragment extends CustomFragment {

    /**
     * Shared by all instances and later screens; each constructor replaces it with a fresh Event,
     * so building another InviteFragment discards an event in progress.
     */
    public static Event eventObj;
    public static List<CellObject> recipients;

    Calendar calendar;
    private long timeInMilliseconds;
    private ImageButton nextButton;
    private RadioGroup segmentedControl;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private EditText eventNameET;
    private EditText eventCapacityET;
    private EditText eventDescriptionET;
    /**
     * Stage flag: false means the date stage is shown, true means the time stage;
     * validateTextFieldsAndTransition reads it to decide whether a press advances the stage or
     * finishes the form.
     */
    private Boolean timePickerIsVisible = false;
    private View view;
    private AlertDialog.Builder myBuilder;
    private String eventName = "";
    private String eventDescription = "";
    private int eventCapacity;
    private Boolean shouldTimePickerAppearAgain = false;
    /**
     * Zone offset at this moment, DST included only while it is in force, e.g. raw +1h in summer
     * time gives 7,200,000 ms; used to get the local hour at the line that computes hours.
     */
    private int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis());


    public InviteFragment(){
        super("New Event");
        eventObj = new Event("", true);
    }
    /**
     * Prefills the name and description, which setUpScreen copies into the text fields.
     */
    public InviteFragment(String name, String description){
        super("New Event");
        eventName = name;
        eventDescription = description;
        eventObj = new Event("", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A date of -1 means none has been stored yet; otherwise both pickers are set back to the
        // stored date and time.
        if(eventObj.getDate() != -1){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(eventObj.getDate());
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
            timePickerIsVisible = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment and call it view.
        view = inflater.inflate(R.layout.fragment_invite, container, false);

        setUpScreen();
        setUpNextButton();
        return view;
    }

    public void setUpScreen(){
        eventNameET = view.findViewById(R.id.eventNameID);
        // Input caps: 20 characters for the name, 4 for capacity and 40 for the description.
        eventNameET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
        eventCapacityET = view.findViewById(R.id.capacityID);
        eventCapacityET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        eventDescriptionET = view.findViewById(R.id.descriptionID);
        eventDescriptionET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
        timePicker = view.findViewById(R.id.timePickerID);
        datePicker = view.findViewById(R.id.datePickerID);
        nextButton = view.findViewById(R.id.nextButtonID);
        segmentedControl = view.findViewById(R.id.segmented_control);

        // Starts on the date stage; the time picker appears only after a press that passes the
        // text checks.
        timePicker.setVisibility(View.GONE);
        calendar = Calendar.getInstance();
        eventNameET.setText(eventName);
        eventDescriptionET.setText(eventDescription);
        myBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
    }
    private void showNextFragment() {
        // The date is read again from the pickers here, so the stored value matches what is on
        // screen.
        eventObj.setEventFields(eventName, eventDescription, eventCapacity, getProperDate());
        // With no radio button checked, the code falls back to the in-person location picker.
        if(segmentedControl.getCheckedRadioButtonId() == R.id.inPersonButton){
            System.out.println("IN person");
            eventObj.setVirtual(false);
            NewHomeScreen.screenStack.push(ScreenStack.TabName.EVENT, new LocationPicker());

        }
        else if(segmentedControl.getCheckedRadioButtonId() == R.id.virtualButton){
            System.out.println("Virtual");
            eventObj.setVirtual(true);
            NewHomeScreen.screenStack.push(ScreenStack.TabName.EVENT, new VirtualLocationFragment());
        }
        else{
            System.out.println("Defulat" );
            eventObj.setVirtual(false);
            NewHomeScreen.screenStack.push(ScreenStack.TabName.EVENT, new LocationPicker());
        }
        // The screen just pushed is the top of the EVENT stack, so peek returns it.
        showOtherFragment(this, NewHomeScreen.screenStack.peek(ScreenStack.TabName.EVENT));
        System.out.println(eventObj);

    }

    private void setUpNextButton(){
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateTextFieldsAndTransition();
            }
        });
        nextButton.setOnTouchListener(new ButtonHighlight(nextButton, null));
    }

    /**
     * Checks run in order (name, description, stage switch, then date), and each press stops at
     * the first step that applies, so the date is only validated once the time picker has been
     * shown.
     */
    private void validateTextFieldsAndTransition(){
        eventName = eventNameET.getText().toString();
        eventDescription = eventDescriptionET.getText().toString();
        timeInMilliseconds = getProperDate();
        if(eventName.isEmpty()){
            eventNameET.setError("Please enter a valid event name!");
            eventNameET.requestFocus();
        }
        else if(eventDescription.isEmpty()){
            eventDescriptionET.setError("Please enter a valid event description!");
            eventDescriptionET.requestFocus();
        }
        else if(!timePickerIsVisible){
            timePickerIsVisible = true;
            datePicker.setVisibility(View.GONE);
            timePicker.setVisibility(View.VISIBLE);
        }
        else if(isValidDate()){
            if(eventCapacityET.getText().toString().isEmpty()){
                // An empty capacity is stored as 999999999, in effect no limit.
                eventCapacity = 999999999;
            }
            else {
                eventCapacity = Integer.parseInt(eventCapacityET.getText().toString());
            }
            showNextFragment();
        }
        else{
            DialogueBoxes.displayDialogueBox(myBuilder, "Uh Oh", "You can't go back in time!");
        }
    }

    private long getProperDate(){
        // Seconds are fixed at 58; set does not touch milliseconds, so they keep whatever value
        // the Calendar held when setUpScreen created it.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 58);
        timeInMilliseconds = calendar.getTimeInMillis();
        System.out.println(Event.convertTime(timeInMilliseconds, false));
        return timeInMilliseconds;
    }

    private Boolean isValidDate(){
        long now = System.currentTimeMillis();
        // Local clock time from epoch milliseconds plus the zone offset: with now + offset =
        // 50,400,000 ms, 50,400,000 / 3,600,000 = 14 gives hour 14, and 50,400,000 / 60,000 = 840,
        // 840 % 60 = 0 gives minute 0.
        int hours = (int)(((now + offset)/ (60 * 60 * 1000)) % 24);
        int minutes = (int)(((now + offset) / (60 * 1000)) % 60);
        System.out.println("hours "+ hours);


        // For a past moment, the time picker is reset to the current local time and false makes
        // the caller show the dialog; the date picker is left unchanged.
        if(timeInMilliseconds < now) {
            // now we set the time to current time
            timePicker.setHour(hours);
            timePicker.setMinute(minutes);

            return false;
        }
        return true;
    }

    /**
     * Resets the shared event and drops the recipients; eventObj is non-null only after some
     * InviteFragment has been constructed.
     */
    public static void clearStaticFields(){
        eventObj.clearFields();

        recipients = null;
    }
}
