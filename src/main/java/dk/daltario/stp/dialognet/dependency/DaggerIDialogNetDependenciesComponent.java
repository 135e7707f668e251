/*
 * Wires the NodeDao dependency for activities and fragments. The builder supplies or creates the
 * module, then initialize wraps the module's provideDao in one factory provider, and that provider
 * feeds both member injectors and getDao. Nothing here caches the DAO, so each injection or getDao
 * call runs provideDao again.
 */
package dk.daltario.stp.dialognet.dependency;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.ui.activity.BaseActivity;
import dk.daltario.stp.dialognet.ui.activity.BaseActivity_MembersInjector;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment_MembersInjector;

import javax.inject.Provider;

public final class DaggerIDialogNetDependenciesComponent implements IDialogNetDependenciesComponent {
  private Provider<NodeDao> provideDaoProvider;

  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  private MembersInjector<BaseFragment> baseFragmentMembersInjector;

  private DaggerIDialogNetDependenciesComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  public static IDialogNetDependenciesComponent create() {  
    return builder().build();
  }

  private void initialize(final Builder builder) {  
    // The two injectors below take this provider, so it must be assigned first, or they would
    // capture null.
    this.provideDaoProvider = DialogNetDependenciesModule_ProvideDaoFactory.create(builder.dialogNetDependenciesModule);
    this.baseActivityMembersInjector = BaseActivity_MembersInjector.create(provideDaoProvider);
    this.baseFragmentMembersInjector = BaseFragment_MembersInjector.create(provideDaoProvider);
  }


  @Override
  public void inject(BaseActivity target) {  
    baseActivityMembersInjector.injectMembers(target);
  }


  @Override
  public void inject(BaseFragment target) {  
    baseFragmentMembersInjector.injectMembers(target);
  }

  @Override
  public NodeDao getDao() {  
    // Goes through the factory, so if provideDao yields null this throws a NullPointerException
    // instead of returning null.
    return provideDaoProvider.get();
  }

  public static final class Builder {
    private DialogNetDependenciesModule dialogNetDependenciesModule;
  
    private Builder() {
    }
  
    public IDialogNetDependenciesComponent build() {
      // Falls back to a default module when none was set, which is what lets create() build with
      // no arguments.
      if (dialogNetDependenciesModule == null) {
      this.dialogNetDependenciesModule = new DialogNetDependenciesModule();
    }
      return new DaggerIDialogNetDependenciesComponent(this);
    }
  
    public Builder dialogNetDependenciesModule(DialogNetDependenciesModule dialogNetDependenciesModule) {
      // Null is rejected here, so the fallback in build only covers a module that was never set.
      this.dialogNetDependenciesModule = Preconditions.checkNotNull(dialogNetDependenciesModule);
      return this;
    }
  }
}
