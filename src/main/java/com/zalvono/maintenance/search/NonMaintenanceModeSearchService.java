package com.zalvono.maintenance.search;

/**
 * Both status methods return null, so callers must check isEnabled first or handle null results.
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
    return true;
  }
}
