/*
 * Builds a ChannelGroup from the collected id, WorkSpec and tags, and returns itself as the
 * chaining object; build throws when backoff criteria were set and constraints.c is true.
 */
package u4;

public final class LoadBlockBuilder extends TertiaryLoadBlock {

  public LoadBlockBuilder(Class workerClass) {
    super(workerClass);
  }

  @Override
  public final TertiaryLoadBlock getThisObject() {
    return this;
  }

  @Override
  public final RequestBuilder build() {
    if (mBackoffCriteriaSet && mWorkSpec.constraints.c) {
      throw new IllegalArgumentException("Cannot set backoff criteria on an idle mode job");
    }
    return new ChannelGroup(mId, mWorkSpec, mTags);
  }

  }
