/*
 * Feeds place suggestions from a remote geocoding lookup into the searchable list.
 * setNewPlaceFilter debounces typing: it cancels the newest pending lookup and schedules a new one
 * one second later on a shared Timer thread. Each task reports start and end through onPrediction,
 * runs the blocking lookup, and posts the results to the main thread. Local text filtering is
 * turned off because the remote results already match the query.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pellefen.R;
import com.pellefen.util.Geocoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PlaceAutocompleteAdapter extends SearchableListAdapter<Geocoder.Place> {


    public PlaceAutocompleteAdapter(Context context) {
        this(context, new ArrayList<Geocoder.Place>());
        showCheck=false;
        geocoder=new Geocoder(context);
        alltasks=new Vector<>();
        timer=new Timer();
    }
    public PlaceAutocompleteAdapter(Context context, List<Geocoder.Place> list) {
        super(context, list);
        title=context.getString(R.string.location);
        showCheck=false;
        geocoder=new Geocoder(context);
        alltasks=new Vector<>();
        timer=new Timer();
    }

    @Override
    protected boolean filterConstraint(Object o, CharSequence constraint) {
        return true;
    }

    @Override
    protected String getItemTitle(Geocoder.Place item) {
        return item.getDescription();
    }

    @Override
    protected String getItemId(Geocoder.Place item) {
        return item.getId();
    }

    Geocoder geocoder;
    Vector<TimerTaskSusp> alltasks;

    /**
     * Only the most recently added task is suspended and cancelled. The vector keeps growing, and
     * older tasks are assumed to have already finished or been cancelled. The onPrediction
     * listener is told the search stopped.
     */
    public void cancelTimerTask(onPrediction lista){
        if (alltasks.size()>0){
            alltasks.get(alltasks.size()-1).suspended=true;
            if (lista!=null)
                lista.predictions(false);
            alltasks.get(alltasks.size()-1).cancel();
        }

    }

    Timer timer;
    public void setNewPlaceFilter( String constraint, String types, onPrediction lista) {
        cancelTimerTask(lista);
        // Queries of three characters or fewer only cancel the pending lookup. For example, "ab"
        // schedules nothing, while "abc" schedules a lookup 1000 ms later, which the next
        // keystroke cancels.
        if (constraint.length()>2){
            TimerTaskSusp ptt=new TimerTaskSusp();
            ptt.suspended=false;
            ptt.list=lista;
            ptt.searchFilter=constraint;
            ptt.types=types;
            alltasks.add(ptt);

            // Timer runs its tasks one at a time on a single background thread, so lookups never
            // overlap.
            timer.schedule(ptt,1000);
        }

    }

    /**
     * The callback receives true when a lookup starts and false when it ends or is cancelled.
     */
    public interface onPrediction{
        void predictions(boolean predsearch);
    }
    /**
     * Lookup run on the timer thread; suspended is checked after the blocking call and before each
     * list update so a cancelled search never replaces newer results. The list is updated on the
     * UI thread.
     */
    public class TimerTaskSusp extends TimerTask {
        public boolean suspended;
        public onPrediction list;
        public String searchFilter;
        public String types;
        @Override
        public void run() {
            if (list!=null)
                list.predictions(true);
            Geocoder.Place[] items = geocoder.getFromGooglePlaces(searchFilter, types);
            // The lookup can take a while, so a cancellation that arrived during it drops the
            // result here.
            if (suspended) return;


            if (list!=null)
                list.predictions(false);

            if (items!=null){
                final ArrayList<Geocoder.Place> llist = new ArrayList<Geocoder.Place>(Arrays.asList(items));
                if (suspended) return;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The items are replaced even if the task was suspended after posting, but
                        // the refresh is skipped in that case.
                        setListItems(llist);
                        if (!suspended)
                            notifyDataSetChanged();
                    }
                });
            }

        }
    }
}
