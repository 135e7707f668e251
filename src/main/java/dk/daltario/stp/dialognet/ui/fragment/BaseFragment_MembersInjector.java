/*
 * Dagger member injector for BaseFragment: it holds a NodeDao provider and sets the fragment's dao
 * field from provider.get() each time it injects. Whether that is a new or a shared dao depends on
 * how the provider is bound.
 */
package dk.daltario.stp.dialognet.ui.fragment;

import dagger.MembersInjector;

import dk.daltario.stp.dialognet.data.process.NodeDao;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final Provider<NodeDao> daoProvider;

  public BaseFragment_MembersInjector(Provider<NodeDao> daoProvider) {
    assert daoProvider != null;
    this.daoProvider = daoProvider;
  }

  public static MembersInjector<BaseFragment> create(Provider<NodeDao> daoProvider) {
    return new BaseFragment_MembersInjector(daoProvider);
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // A null fragment is rejected with a message, instead of failing at the field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dao = daoProvider.get();
  }

  /**
   * Static form that needs no injector instance. Unlike injectMembers, it does no null check on
   * the fragment.
   */
  public static void injectDao(BaseFragment instance, Provider<NodeDao> daoProvider) {
    instance.dao = daoProvider.get();
  }
}
