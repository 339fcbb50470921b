package com.zalvono.maintenance.search;

/**
 * Both status methods return null, and isEnabled reports false so that callers skip them.
 */
public class NonMaintenanceModeSearchService implements MaintenanceModeSearchService {

  @Override
  public SearchStatusResult determineSearchStatus(boolean logInfoMessages) {
    return null;
  }

  @Override
  public SearchStatusResult initializeIndex() {
    return null;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }
}
