/*
 * Declares the injection points for BaseActivity and BaseFragment and exposes the NodeDao
 * directly; DialogNetDependenciesModule supplies that DAO.
 */
package dk.daltario.stp.dialognet.dependency;

import dagger.Component;

import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.ui.activity.BaseActivity;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;

import javax.inject.Singleton;

@Singleton
@Component(modules = DialogNetDependenciesModule.class)
public interface IDialogNetDependenciesComponent {
    void inject(BaseActivity activity);
    void inject(BaseFragment fragment);

    NodeDao getDao();
}
