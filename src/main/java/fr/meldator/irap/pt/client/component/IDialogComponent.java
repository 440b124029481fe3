package fr.meldator.irap.pt.client.component;

/**
 * Interface permettant au composant de déclarer l'instance de la boite de
 * dialogue
 */
public interface IDialogComponent
{
    /**
     * DialogComponent calls this with the hosting stage before the FXML loads.
     */
    public void setDialog(DialogComponent dialog);
}
