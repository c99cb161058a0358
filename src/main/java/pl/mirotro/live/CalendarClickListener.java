/*
 * On click, builds a query string naming four Google calendars, each paired with a display colour.
 * It stores that string as the page extra on the activity's intent and opens the calendar page.
 */
package pl.mirotro.live;

import android.view.View;

import pl.mirotro.BaseActivity;
import pl.mirotro.MiroTroActivity;

class CalendarClickListener implements View.OnClickListener
    {
    final CardsFragment fragment;
    final MiroTroActivity activity;

    CalendarClickListener(CardsFragment fragment, MiroTroActivity activity)
        {
        this.fragment = fragment;
        this.activity = activity;
        }

    @Override
    public void onClick(View v)
        {
        // Each src/color pair is already percent-encoded and pairs are joined with &. The last
        // pair has no trailing & because nothing is appended after it.
        String calendar = "src=example-calendar-youtube%40group.calendar.google.com&color=%232952A3&";
        calendar += "src=example-calendar-live%40group.calendar.google.com&color=%23333333&";
        calendar += "src=example-calendar-youtube2%40group.calendar.google.com&color=%23528800&";
        calendar += "src=example-calendar-events%40group.calendar.google.com&color=%23BE6D00";
        activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", calendar);
        activity.openPage(BaseActivity.PageType.CALENDAR);
        }
    }
