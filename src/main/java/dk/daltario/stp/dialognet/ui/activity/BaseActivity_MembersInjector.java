/*
 * Implements Dagger's MembersInjector for BaseActivity. Each injectMembers call asks the Provider
 * for a NodeDao and writes it into the public dao field, so the field holds whatever instance the
 * Provider's scope yields.
 */
package dk.daltario.stp.dialognet.ui.activity;

import dagger.MembersInjector;

import dk.daltario.stp.dialognet.data.process.NodeDao;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<NodeDao> daoProvider;

  public BaseActivity_MembersInjector(Provider<NodeDao> daoProvider) {
    // assert runs only when assertions are enabled. Otherwise a null provider fails later, at the
    // first get.
    assert daoProvider != null;
    this.daoProvider = daoProvider;
  }

  public static MembersInjector<BaseActivity> create(Provider<NodeDao> daoProvider) {
    return new BaseActivity_MembersInjector(daoProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dao = daoProvider.get();
  }

  public static void injectDao(BaseActivity instance, Provider<NodeDao> daoProvider) {
    instance.dao = daoProvider.get();
  }
}
