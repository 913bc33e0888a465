package com.peldatra.libreria.vcard.text;

/**
 * Callbacks for span changes on a Spannable: a span added, removed, or moved from old start/end to
 * new start/end; it also carries the NoCopySpan marker.
 */
public abstract interface SpanWatcher
  extends NoCopySpan
{
  public abstract void onSpanAdded(Spannable text, Object what, int start, int end);

  public abstract void onSpanChanged(Spannable text, Object what, int oldStart, int oldEnd, int newStart, int newEnd);

  public abstract void onSpanRemoved(Spannable text, Object what, int start, int end);
}
