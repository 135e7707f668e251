/*
 * Adapts the module's provideDao to a Factory. Each get call invokes provideDao anew and refuses a
 * null result.
 */
package dk.daltario.stp.dialognet.dependency;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import dk.daltario.stp.dialognet.data.process.NodeDao;

public final class DialogNetDependenciesModule_ProvideDaoFactory implements Factory<NodeDao> {
  private final DialogNetDependenciesModule module;

  public DialogNetDependenciesModule_ProvideDaoFactory(DialogNetDependenciesModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public NodeDao get() {  
    // A null DAO, such as after a StpDataException in the module, becomes a NullPointerException
    // with this message.
    return Preconditions.checkNotNull(
        module.provideDao(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NodeDao> create(DialogNetDependenciesModule module) {  
    return new DialogNetDependenciesModule_ProvideDaoFactory(module);
  }
}
