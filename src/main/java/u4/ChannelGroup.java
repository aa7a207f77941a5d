/*
 * Concrete RequestBuilder that hands its id, WorkSpec and tag set to the superclass.
 */
package u4;

import androidx.work.impl.model.WorkSpec;

import java.util.Set;
import java.util.UUID;

public final class ChannelGroup extends RequestBuilder {


  public ChannelGroup(UUID id, WorkSpec workSpec, Set<String> tags) {
    super(id, workSpec, tags);
  }

}
